package com.raltalor.purple.android.app.purple.status;

/**
 * The answer of the app status check: whether the app may start, and if not, why.
 */
public enum AppGuardResponseCode {
    /** The app may start; the response carries the server side config. */
    OK,
    /** The device has no network connection, the status could not be checked. */
    OFFLINE,
    /** The status could not be read (server error, unreadable answer). */
    UNKNOWN,
    /** This version of the app is no longer supported; the user has to update it. */
    UPDATE_REQUIRED,
    /** The app (or this device) is not allowed to use the backend. */
    FORBIDDEN,
    /** The device's locale changed since the last check; the app's resources have to be reloaded. */
    LOCALE_CHANGED
}
