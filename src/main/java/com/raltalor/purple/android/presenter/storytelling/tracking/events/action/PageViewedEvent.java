package com.raltalor.purple.android.presenter.storytelling.tracking.events.action;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

/**
 * Tracked when the reader pages to a page of the content.
 */
public class PageViewedEvent extends ContentTrackingEvent implements TrackActionEvent {

    public PageViewedEvent(final String contentId, final String contentName, final Content page) {
        super("PRESENTER_PAGE_VIEWED", contentId, contentName, page);
    }
}
