package com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked when the user logged in to the entitlement server.
 */
public class LoginSuccessEvent extends BasicTrackingEvent implements TrackActionEvent {

    public LoginSuccessEvent(final String username) {
        super("KIOSK_ENTITLEMENT_LOGIN_SUCCESS");
        addOptionalParameter("ENTITLEMENT_LOGIN", username);
    }
}
