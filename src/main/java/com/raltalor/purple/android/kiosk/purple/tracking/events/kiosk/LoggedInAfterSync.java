package com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;


/**
 * Tracked when an entitlement login from the login page is still valid after the kiosk sync that follows it.
 */
public class LoggedInAfterSync extends BasicTrackingEvent implements TrackActionEvent {

    public LoggedInAfterSync(final String loginName) {
        super("KIOSK_ENTITLEMENT_LOGIN_SUCCEEDED");
        addOptionalParameter("LOGIN_NAME", loginName);
    }
}
