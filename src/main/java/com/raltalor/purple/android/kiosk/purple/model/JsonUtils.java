package com.raltalor.purple.android.kiosk.purple.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for building the JSON handed to the HTML storefront.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Puts a value that may be null: a null value is written as JSON {@code null}, so the key is always present.
     */
    public static void put(final JSONObject object, final String name, final Object value) throws JSONException {
        object.put(name, value == null ? JSONObject.NULL : value);
    }
}
