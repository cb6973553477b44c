package com.raltalor.purple.storytellingengine.android.util;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

/**
 * Bundle helpers of the engine (the app's {@code commons.bundle.BundleUtils} is another class).
 */
public final class BundleUtils {

    private BundleUtils() {
    }

    /**
     * Compares two bundles by content (a {@link Bundle} has no {@code equals} of its own): the same keys, and under
     * each key equal values; nested bundles are compared the same way, arrays element by element.
     *
     * @return true when both are null or both hold equal values under the same keys
     */
    public static boolean bundlesEqual(Bundle first, Bundle second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        Set<String> keys = first.keySet();
        if (!keys.equals(second.keySet())) {
            return false;
        }
        for (String key : keys) {
            if (!valuesEqual(first.get(key), second.get(key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean valuesEqual(Object first, Object second) {
        if (first instanceof Bundle && second instanceof Bundle) {
            return bundlesEqual((Bundle) first, (Bundle) second);
        }
        if (first != null && second != null && first.getClass().isArray() && second.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{first}, new Object[]{second});
        }
        return Objects.equals(first, second);
    }
}
