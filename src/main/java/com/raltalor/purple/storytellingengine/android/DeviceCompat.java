package com.raltalor.purple.storytellingengine.android;

import android.os.Build;

/**
 * Device quirks the engine works around. On Samsung devices running Android 5.0 (API 21),
 * {@code View.getGlobalVisibleRect(Rect, Point)} returns the rectangle relative to the view instead of the window,
 * as before Lollipop; the web widget then moves the rectangle by the returned offset itself.
 */
public final class DeviceCompat {

    public static final boolean legacyOffsetDevice = "samsung".equalsIgnoreCase(Build.MANUFACTURER);

    public static final boolean legacyOffsetBuild = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;

    private DeviceCompat() {
    }
}
