package com.raltalor.purple.android.presenter.storytelling.tracking.events.action;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

/**
 * Tracked when a page of the content could not be opened from a content URL.
 */
public class ContentUrlOpenedEvent extends ContentTrackingEvent implements TrackActionEvent {

    public ContentUrlOpenedEvent(final String contentId, final String contentName) {
        super("PRESENTER_CONTENT_URL_OPEN_FAILED", contentId, contentName);
    }
}
