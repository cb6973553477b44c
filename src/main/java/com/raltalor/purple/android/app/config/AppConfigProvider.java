/*
 * Read-only view of app configuration: release mode, settings, feature switches, and the base URL
 * and API key.
 */
package com.raltalor.purple.android.app.config;

public interface AppConfigProvider
{
    ReleaseMode getReleaseMode();

    AppConfig getSettings();

    boolean isTrackingEnabled();

    boolean isLoggingEnabled();

    boolean isOfflineEnabled();

    String getBaseUrl();

    String getApiKey();
}
