/*
 * Sets a StoragePreference's settings manager, data store, content manager and kiosk manager by
 * direct field writes from static methods. The constructor keeps one Provider per dependency, and
 * none of the methods here reads them.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskManager;

import javax.inject.Provider;

public final class StoragePreferenceInjector {

    private final Provider<SettingsManager> settingsManagerProvider;
    private final Provider<SettingsManagerDataStore> helperProvider;
    private final Provider<ContentManager> contentProvider;
    private final Provider<KioskManager> kioskProvider;

    /**
     * Keeps the four providers without calling them, so building this object creates none of the
     * dependencies.
     */
    public StoragePreferenceInjector(Provider<SettingsManager> settingsManagerProvider,
                Provider<SettingsManagerDataStore> helperProvider, Provider<ContentManager> contentProvider,
                Provider<KioskManager> kioskProvider) {
        this.settingsManagerProvider = settingsManagerProvider;
        this.helperProvider = helperProvider;
        this.contentProvider = contentProvider;
        this.kioskProvider = kioskProvider;
    }

    /**
     * Each inject method replaces the named field on the given preference; nothing here checks for
     * null, so passing null leaves the field null.
     */
    public static void injectSettingsManager(StoragePreference preference, SettingsManager settingsManager) {
        preference.settingsManager = settingsManager;
    }

    /**
     * The value passed as helper is stored in the field settingsManagerDataStore.
     */
    public static void injectPreferenceHelper(StoragePreference preference, SettingsManagerDataStore helper) {
        preference.settingsManagerDataStore = helper;
    }

    public static void injectContentService(StoragePreference preference, ContentManager contentManager) {
        preference.contentManager = contentManager;
    }

    public static void injectKioskManager(StoragePreference preference, KioskManager kioskManager) {
        preference.kioskManager = kioskManager;
    }
}
