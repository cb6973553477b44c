package com.raltalor.purple.android.kiosk.entitlement;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Signs the user in to the publisher's entitlement server and keeps the session: the access token that unlocks
 * entitled content, the login name and the login state.
 */
public interface EntitlementManager {

    /** Signs in with a login name only (for example a customer number). */
    Single<EntitlementSession> login(String username);

    Single<EntitlementSession> loginWithPassword(String username, String password);

    /** Takes over a session obtained elsewhere (for example through an OAuth page). */
    Single<EntitlementSession> loginWithCredentials(String accessToken, String refreshToken, String loginName,
            List<String> roles);

    /** Signs in again with the stored session, if there is one. */
    Single<EntitlementSession> autoLogin();

    Single<LogoutResult> logout();

    /** The login state, the current one first. */
    Observable<LoginStateChange> observeLoginState();

    String getAccessToken();

    String getUsername();

    void updateAccessToken(String accessToken);

    void updateLoginName(String loginName);

    boolean isLoggedIn();

    /** Whether the signed-in user is entitled to content. */
    boolean isEntitled();

    enum LoginState {
        LOGGED_OUT, LOGGING_IN, LOGGED_IN, LOGGED_IN_INVALID_CREDENTIALS, LOGGING_OUT;

        /** The state stored under its name; an unknown name counts as logged out. */
        public static LoginState parse(String name) {
            for (LoginState state : values()) {
                if (state.name().equalsIgnoreCase(name)) {
                    return state;
                }
            }
            return LOGGED_OUT;
        }
    }

    enum LoginStateChangeReason {
        NONE, USER, AUTOMATIC;

        /** The reason stored under its name; an unknown name counts as none. */
        public static LoginStateChangeReason parse(String name) {
            for (LoginStateChangeReason reason : values()) {
                if (reason.name().equalsIgnoreCase(name)) {
                    return reason;
                }
            }
            return NONE;
        }
    }
}
