package com.raltalor.purple.android.app.purple.settings;

import android.support.v7.preference.PreferenceDataStore;

import com.raltalor.purple.android.app.SettingsManager;

/**
 * The data store of the settings screen's preferences: they read and write their values through the app's
 * {@link SettingsManager}, so the app's listeners (tracking, kiosk settings) hear each change.
 */
public class SettingsManagerDataStore extends PreferenceDataStore {

    private final SettingsManager settingsManager;

    public SettingsManagerDataStore(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    @Override
    public void putString(String key, String value) {
        settingsManager.setStringSetting(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        settingsManager.setIntegerSetting(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        settingsManager.setBooleanSetting(key, value);
    }

    @Override
    public String getString(String key, String defValue) {
        return settingsManager.getStringSetting(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return settingsManager.getIntegerSetting(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return settingsManager.getBooleanSetting(key, defValue);
    }
}
