package com.raltalor.purple.android.presenter.storytelling.tracking.events.action;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

/**
 * Tracked when the reader opens the table of contents of the content.
 */
public class TocOpenedEvent extends ContentTrackingEvent implements TrackActionEvent {

    public TocOpenedEvent(final String contentId, final String contentName) {
        super("PRESENTER_TOC_OPENED", contentId, contentName);
    }
}
