/*
 * Sets the dependencies of a SettingsFragment by writing its fields directly from static methods,
 * each taking the target instance and one value. The constructor only keeps four Provider
 * instances, one per dependency type, and none of the methods here reads them.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import javax.inject.Provider;

public final class SettingsPreferenceInjector {

    private final Provider<ContentManager> contentProvider;

    private final Provider<TrackingManager> trackingProvider;

    private final Provider<AppConfig> configProvider;

    private final Provider<KioskApplication> kioskProvider;

    /**
     * Stores the providers as given without calling them, so building this object creates none of
     * the dependencies.
     */
    public SettingsPreferenceInjector(Provider<ContentManager> contentProvider, Provider<TrackingManager> trackingProvider, Provider<AppConfig> configProvider, Provider<KioskApplication> kioskProvider) {
        this.contentProvider = contentProvider;
        this.trackingProvider = trackingProvider;
        this.configProvider = configProvider;
        this.kioskProvider = kioskProvider;
    }

    /**
     * Each call overwrites the field, so a later call replaces an earlier value; the field is
     * written directly, which needs it to be visible to this package.
     */
    public static void injectContentManager(SettingsFragment instance, ContentManager contentManager) {
        instance.contentManager = contentManager;
    }

    public static void injectTrackingManager(SettingsFragment instance, TrackingManager trackingManager) {
        instance.trackingManager = trackingManager;
    }

    public static void injectConfig(SettingsFragment instance, AppConfig appConfigurationManager) {
        instance.appConfigurationManager = appConfigurationManager;
    }

    public static void injectKioskManager(SettingsFragment instance, KioskApplication kioskContext) {
        instance.kioskContext = kioskContext;
    }
}
