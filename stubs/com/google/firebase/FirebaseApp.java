/*
 * Stand-in for the Firebase client's FirebaseApp (firebase-common): the served Firebase clients fetch their instance
 * token from Google's servers, which the app must not reach here. This one only records that the default app was
 * initialized for the application; FirebaseInstanceId requires that, as the real client does.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return defaultApp == null ? Collections.<FirebaseApp>emptyList() : Collections.singletonList(defaultApp);
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Forgets the default app (tests start each case from a fresh process state). */
    public static synchronized void reset() {
        defaultApp = null;
        com.google.firebase.iid.FirebaseInstanceId.reset();
    }
}
