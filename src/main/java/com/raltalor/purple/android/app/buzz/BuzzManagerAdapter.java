package com.raltalor.purple.android.app.buzz;

import android.app.Application;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.tracking.AppTracker;

/**
 * The app's side of the "buzz" in-app messaging overlay module: {@code BuzzLoader} picks the adapter of the real
 * module when the app is built with it, or {@link NoOpAppTracker} otherwise. The kiosk screens see it as their
 * {@link AppTracker}: showing the screen shows the overlay, leaving it hides the overlay.
 */
public interface BuzzManagerAdapter extends AppTracker {

    void init(Application application, AppLifecycleService appLifecycleService);

    void showBuzz();

    void hideBuzz();

    @Override
    default void show() {
        showBuzz();
    }

    @Override
    default void hide() {
        hideBuzz();
    }
}
