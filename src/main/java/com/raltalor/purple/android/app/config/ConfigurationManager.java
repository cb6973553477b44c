package com.raltalor.purple.android.app.config;

/**
 * The app's configuration as its services read it: the local settings of {@link AppConfigProvider} plus the app id
 * that share links and backend calls name the app by. {@link AppConfig2} is the same type under the name the kiosk
 * wiring uses.
 */
public interface ConfigurationManager extends AppConfigProvider {

    /**
     * @return the id of the app at the backend (the {@code app_id} string resource)
     */
    String getAppId();
}
