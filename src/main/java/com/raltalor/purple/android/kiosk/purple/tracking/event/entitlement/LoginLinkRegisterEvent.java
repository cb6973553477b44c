package com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked when the user follows the login screen's register link.
 */
public class LoginLinkRegisterEvent extends BasicTrackingEvent implements TrackActionEvent {

    public LoginLinkRegisterEvent(final String sourceUrl, final String linkUrl) {
        super("KIOSK_ENTITLEMENT_LOGIN_LINK_REGISTER");
        addOptionalParameter("SOURCE_URL", sourceUrl);
        addOptionalParameter("LINK_URL", linkUrl);
    }
}
