package com.raltalor.purple.android.app.purple.config;

/**
 * The orientation the app's screens are shown in, from the build configuration
 * ({@code app_orientation_phone}, {@code app_orientation_tablet}).
 */
public enum ScreenOrientation {
    /** Portrait only. */
    PORTRAIT,
    /** Landscape only. */
    LANDSCAPE,
    /** As the user holds the device. */
    AUTO
}
