package com.raltalor.purple.android.presenter.storytelling.tracking.events.action;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

/**
 * Tracked when the reader shares the content or one of its pages; the presenter's tracking parameters (e.g. the
 * page title) are added with {@link #put(String, String)}.
 */
public class ShareEvent extends ContentTrackingEvent implements TrackActionEvent {

    public ShareEvent(final String contentId, final String contentName) {
        super("PRESENTER_SHARE", contentId, contentName);
    }

    public void put(final String key, final String value) {
        addOptionalParameter(key, value);
    }
}
