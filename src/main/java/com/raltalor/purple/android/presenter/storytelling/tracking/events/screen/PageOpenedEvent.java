package com.raltalor.purple.android.presenter.storytelling.tracking.events.screen;

import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

/**
 * The screen view of a page of the content.
 */
public class PageOpenedEvent extends ContentTrackingEvent implements TrackViewEvent {

    public PageOpenedEvent(final String contentId, final String contentName, final Content page) {
        super("PRESENTER_PAGE", contentId, contentName, page);
    }
}
