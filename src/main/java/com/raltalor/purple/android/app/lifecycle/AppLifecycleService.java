package com.raltalor.purple.android.app.lifecycle;

import io.reactivex.Observable;

/** Tells whether the app as a whole starts, comes to the foreground, goes to the background or stops. */
public interface AppLifecycleService {

    /** The app's lifecycle steps as they happen (no replay). */
    Observable<AppLifecycleEvent> getLifecycleEvents();
}
