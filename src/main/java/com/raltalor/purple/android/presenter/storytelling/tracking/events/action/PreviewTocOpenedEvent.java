package com.raltalor.purple.android.presenter.storytelling.tracking.events.action;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

/**
 * Tracked when the reader opens the table of contents of a preview of the content.
 */
public class PreviewTocOpenedEvent extends ContentTrackingEvent implements TrackActionEvent {

    public PreviewTocOpenedEvent(final String contentId, final String contentName) {
        super("PRESENTER_PREVIEW_TOC_OPENED", contentId, contentName);
    }
}
