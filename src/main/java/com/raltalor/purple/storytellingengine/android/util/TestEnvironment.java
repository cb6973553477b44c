package com.raltalor.purple.storytellingengine.android.util;

import android.os.Build;

/**
 * Utility class to provide information about the current state of the test environment
 */
public final class TestEnvironment {

    private TestEnvironment() {

    }

    /**
     * True only when Build.FINGERPRINT is exactly "robolectric", the value set under Robolectric
     * tests.
     */
    public static boolean isRobolectric() {
        return "robolectric".equals(Build.FINGERPRINT);
    }
}
