package com.raltalor.purple.android.kiosk.purple;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * The type of this app (i.e. single-issue or kiosk).
 */
public enum AppType {
    SINGLE_ISSUE,
    KIOSK;

    /**
     * Converts the given string to the respective {@link AppType} (case-insensitive). If the string cannot be
     * parsed to an enum,  {@link IllegalArgumentException} is thrown.
     *
     * @param string string
     * @return {@link AppType}-value for given string
     */
    @NonNull
    public static AppType fromString(@NonNull String string) {
        // Locale.ROOT keeps the upper-casing locale-independent, so "kiosk" gives KIOSK even on
        // devices with a Turkish locale. A null string throws NullPointerException.
        return valueOf(string.toUpperCase(Locale.ROOT));
    }
}
