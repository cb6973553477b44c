/*
 * Stores and restores a presenter's value map in a Bundle under a key built from the
 * PresenterState class name and the presenter index. The helper is static only, and a restore
 * returns null when nothing usable was saved.
 */
package com.raltalor.purple.android.commons.g;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PresenterStateHelper {

    private static final Logger LOG = LoggerFactory.getLogger(PresenterStateHelper.class);

    private static final String stateKeyPrefix = PresenterState.class.getName();

    private PresenterStateHelper() {
        // Prevent instantiation
    }

    public static PresenterState restoreState(Bundle savedInstanceState, long index) {
        HashMap<String, Object> savedValues = null;
        if (savedInstanceState != null) {
            try {
                // With index 3 the key is
                // "com.raltalor.purple.android.commons.g.PresenterState-3"; a missing key yields
                // null.
                savedValues = (HashMap) savedInstanceState.getSerializable(String.format(Locale.ENGLISH, "%s-%d", stateKeyPrefix, index));
            } catch (ClassCastException e) {
                // A value of another type is logged and treated as absent.
                LOG.warn("Error restoring presenter state: {}", e.getMessage());
            }
        }

        PresenterState presenterState = null;
        if (savedValues != null) {
            presenterState = new PresenterState();
            presenterState.setValues(savedValues);
        }

        // Null when the bundle is null, the key is missing or the type is wrong.
        return presenterState;
    }

    public static void saveState(Bundle outState, PresenterState presenterState, long index) {
        outState.putSerializable(String.format(Locale.ENGLISH, "%s-%d", stateKeyPrefix, index), presenterState.getValues());
    }

}
