package com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked when a login to the entitlement server failed.
 */
public class LoginFailedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public LoginFailedEvent(final String username) {
        super("KIOSK_ENTITLEMENT_LOGIN_FAILED");
        addOptionalParameter("ENTITLEMENT_LOGIN", username);
    }
}
