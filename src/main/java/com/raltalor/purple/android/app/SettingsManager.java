package com.raltalor.purple.android.app;

/**
 * Manages access to settings implemented by the host app.
 */
public interface SettingsManager
{
    /**
     * Register a {@link UpdateListener} to listen to update events regarding
     * setting-related changes.
     *
     * @param updateListener the listener to notify about changes
     */
    void addListener(UpdateListener updateListener);

    /**
     * Setters come in pairs: one addresses the setting by resource id, the other by its string
     * key.
     */
    void setIntegerSetting(int settingRes, int newValue);

    void setIntegerSetting(String key, int newValue);

    void setStringSetting(int settingRes, String newValue);

    void setStringSetting(String key, String newValue);

    void setBooleanSetting(int settingRes, boolean newValue);

    void setBooleanSetting(String key, boolean newValue);

    /**
     * Getters return the caller's fallback when no value is associated with the setting.
     */
    int getIntegerSetting(int setting, int fallbackValue);

    int getIntegerSetting(String key, int fallbackValue);

    String getStringSetting(int setting, String fallBackValue);

    String getStringSetting(String key, String fallBackValue);

    /**
     * Returns the boolean value of the given setting.
     *
     * @param setting       Setting for which the associated value should be returned.
     * @param fallBackValue Value which should be used, if no value is associated with
     *                      {@code setting}.
     * @return True or false, depending on the associated value. Otherwise
     * {@code fallBackValue}.
     */
    boolean getBooleanSetting(int setting, boolean fallBackValue);

    /**
     * Key-based variant of the lookup above; its primitive result can never be null, unlike the
     * one-argument overload below.
     */
    boolean getBooleanSetting(String key, boolean fallBackValue);

    /**
     * Returns the boolean value stored for the given key.
     *
     * @param key The key of the value.
     * @return The stored value, or {@code null}.
     */
    Boolean getBooleanSetting(String key);

    /**
     * Implements a callback notifying client code that a change was done to the app
     * settings.
     */
    interface UpdateListener
    {
        /**
         * Callback method
         *
         * @param key the key of the setting that has changed.
         */
        void onSettingChanged(String key);
    }
}
