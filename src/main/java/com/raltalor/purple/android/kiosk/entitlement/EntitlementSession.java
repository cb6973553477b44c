package com.raltalor.purple.android.kiosk.entitlement;

import java.util.List;

/**
 * A signed-in entitlement session as the entitlement server hands it out: the tokens and the user's roles.
 */
public interface EntitlementSession {

    String getAccessToken();

    String getRefreshToken();

    List<String> getRoles();
}
