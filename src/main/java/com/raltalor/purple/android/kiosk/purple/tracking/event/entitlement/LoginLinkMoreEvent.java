package com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked when the user follows the login screen's more link.
 */
public class LoginLinkMoreEvent extends BasicTrackingEvent implements TrackActionEvent {

    public LoginLinkMoreEvent(final String sourceUrl, final String linkUrl) {
        super("KIOSK_ENTITLEMENT_LOGIN_LINK_MORE");
        addOptionalParameter("SOURCE_URL", sourceUrl);
        addOptionalParameter("LINK_URL", linkUrl);
    }
}
