package com.raltalor.purple.android.presenter.storytelling.tracking.events.screen;

import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

/**
 * The screen view of the table of contents of the content.
 */
public class TocScreenEvent extends ContentTrackingEvent implements TrackViewEvent {

    public TocScreenEvent(final String contentId, final String contentName) {
        super("PRESENTER_TOC", contentId, contentName);
    }
}
