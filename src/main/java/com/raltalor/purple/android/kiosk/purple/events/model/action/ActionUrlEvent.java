package com.raltalor.purple.android.kiosk.purple.events.model.action;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked when a kiosk page (the promo teaser) opened a link: an action URL the app handled, or a web page or file
 * it opened embedded or outside the app.
 */
public class ActionUrlEvent extends BasicTrackingEvent implements TrackActionEvent {

    private final String url;

    public ActionUrlEvent(final String url) {
        super("KIOSK_ACTION_URL_OPENED");
        this.url = url;
        addOptionalParameter("ACTION_URL", url);
    }

    public String getUrl() {
        return url;
    }
}
