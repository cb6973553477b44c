/*
 * Sets a TrackingPreference's data store and tracking manager by direct field writes from two
 * static methods; the constructor only keeps a Provider for each.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.app.tracking.TrackingManager;

import javax.inject.Provider;

public final class TrackingPreferenceInjector {

    private final Provider<SettingsManagerDataStore> helperProvider;

    private final Provider<TrackingManager> trackingProvider;

    public TrackingPreferenceInjector(Provider<SettingsManagerDataStore> helperProvider, Provider<TrackingManager> trackingProvider) {
        this.helperProvider = helperProvider;
        this.trackingProvider = trackingProvider;
    }

    /**
     * A later call overwrites the field, so the last value written wins.
     */
    public static void injectPreferenceHelper(TrackingPreference instance, SettingsManagerDataStore helper) {
        instance.settingsManagerDataStore = helper;
    }

    /**
     * The field is written directly, so it must be visible from this package.
     */
    public static void injectTrackingManager(TrackingPreference instance, TrackingManager trackingManager) {
        instance.trackingManager = trackingManager;
    }
}
