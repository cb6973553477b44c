package com.raltalor.purple.android.commons.ui;

import android.content.res.Resources;
import android.os.Build;

/** Facts about the device the app runs on, read without a context. */
public final class DeviceStore {

    /** Smallest screen width (dp) from which the device counts as a tablet, as in {@link MiscUtils#isTablet}. */
    private static final int TABLET_MIN_WIDTH_DP = 533;

    private DeviceStore() {
    }

    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /** Amazon's Fire devices (Kindle store). */
    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
