package com.raltalor.purple.android.presenter.storytelling.tracking.events.action;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

/**
 * Tracked when the reader follows a link (an action URL) on a page of the content.
 */
public class ActionUrlOpenedEvent extends ContentTrackingEvent implements TrackActionEvent {

    public ActionUrlOpenedEvent(final String actionUrl, final String contentId, final String contentName, final Content page) {
        super("PRESENTER_ACTION_URL_OPENED", contentId, contentName, page);
        addOptionalParameter("ACTION_URL", actionUrl);
    }
}
