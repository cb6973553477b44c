package com.raltalor.purple.android.kiosk.entitlement;

/**
 * Why the entitlement login screen is shown: opened by the user, forced at app start
 * ({@code kiosk_entitlement_app_start_forced_login_enabled}), or to sign in again after the session became invalid.
 */
public enum LoginMode {
    NORMAL,
    APP_START_LOGIN,
    RELOGIN
}
