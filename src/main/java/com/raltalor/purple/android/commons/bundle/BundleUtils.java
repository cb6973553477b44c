package com.raltalor.purple.android.commons.bundle;

import java.util.Collections;
import java.util.Map;

/**
 * Utility methods for bundles.
 */
public abstract class BundleUtils<T, R> {

    /**
     * Util method to retrieve the first non {@code null} value of a vararg string array.
     * 
     * @param values
     * @return the first non {@code null} value
     */
    protected static String firstNonNull(final String... values) {
        // Arguments are checked in the order passed, so earlier ones take precedence. Returns null
        // when every value is null or when no values are passed.
        for (final String value : values) {
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    /**
     * Util method to return an {@link Collections#emptyMap() empty map} or {@link Collections#singletonMap(Object, Object)
     * singleton map} depending on whether both passed parameters are {@code null}.
     * 
     * @param key
     * @param value
     * @return an empty or singleton map
     */
    protected static Map<String, String> singletonOrEmptyMap(final String key, final String value) {
        // Only a null key together with a null value gives the empty map. A null key with a
        // non-null value still yields a singleton map with a null key.
        if (key == null && value == null) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap(key, value);
    }

    /**
     * Null-safe Object-toString.
     * 
     * @param object
     * @return {@link Object#toString()} or {@code null}
     */
    protected static String safeToString(final Object object) {
        if (object != null) {
            return object.toString();
        }
        return null;
    }
}
