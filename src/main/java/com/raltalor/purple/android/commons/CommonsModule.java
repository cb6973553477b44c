package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

/**
 * Provides the Android platform objects that the commons layer and the rest of the app are built from.
 */
public final class CommonsModule {

    private CommonsModule() {
    }

    public static Context provideContext(Application application) {
        return application.getApplicationContext();
    }

    public static Resources provideResources(Application application) {
        return application.getResources();
    }

    public static SharedPreferences provideSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
