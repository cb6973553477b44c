package com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;


/**
 * Tracked when an entitlement login from the login page is no longer valid after the kiosk sync that follows it (wrong login data).
 */
public class NotLoggedInAfterSync extends BasicTrackingEvent implements TrackActionEvent {

    public NotLoggedInAfterSync(final String loginName) {
        super("KIOSK_ENTITLEMENT_LOGIN_FAILED");
        addOptionalParameter("LOGIN_NAME", loginName);
    }
}
