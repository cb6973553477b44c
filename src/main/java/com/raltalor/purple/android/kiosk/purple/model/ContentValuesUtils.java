package com.raltalor.purple.android.kiosk.purple.model;

import android.content.ContentValues;

/**
 * Typed reads of database rows with a default for absent or null columns.
 */
public final class ContentValuesUtils {

    private ContentValuesUtils() {
    }

    public static boolean getBoolean(final ContentValues values, final String key, final boolean defaultValue) {
        final Integer value = values.getAsInteger(key);
        if (value == null) {
            final Boolean bool = values.getAsBoolean(key);
            return bool != null ? bool : defaultValue;
        }
        return value != 0;
    }

    public static int getInteger(final ContentValues values, final String key, final int defaultValue) {
        final Integer value = values.getAsInteger(key);
        return value != null ? value : defaultValue;
    }

    public static long getLong(final ContentValues values, final String key, final long defaultValue) {
        final Long value = values.getAsLong(key);
        return value != null ? value : defaultValue;
    }
}
