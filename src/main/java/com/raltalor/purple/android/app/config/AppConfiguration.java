package com.raltalor.purple.android.app.config;

import java.util.Map;

/**
 * The app's configuration as the app's services and the reader get it: the {@link AppConfig2} settings plus the app
 * info (app id, version, device, platform, locale, ...) that goes into the app's metadata.
 */
public interface AppConfiguration extends AppConfig2 {

    /** One value of the app info, or null. */
    String getAppInfoValue(String name);

    Map<String, String> getAppInfo();
}
