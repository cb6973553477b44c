package com.raltalor.purple.android.app.purple.kiosk;

import android.app.Application;
import android.content.Intent;

import com.raltalor.purple.android.app.AppNavigator;
import com.raltalor.purple.android.app.purple.config.AppConfig;

/**
 * The app's {@link AppNavigator}: shares the app as its name and the link to its store page
 * ({@code https://play.google.com/store/apps/details?id=<package>}), while the configuration allows sharing.
 */
public class ShareIntentProvider implements AppNavigator {

    static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    private final Application application;

    private final AppConfig config;

    public ShareIntentProvider(Application application, AppConfig config) {
        this.application = application;
        this.config = config;
    }

    @Override
    public boolean isShareEnabled() {
        return config.isShareEnabled();
    }

    @Override
    public Intent createShareIntent() {
        if (!isShareEnabled()) {
            return null;
        }
        final String appName = config.getAppName();
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        send.putExtra(Intent.EXTRA_TEXT, appName + " " + STORE_URL + application.getPackageName());
        final Intent chooser = Intent.createChooser(send, appName);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
