package com.raltalor.purple.android.app.tracking;

/**
 * The app's in-app messaging overlay ("buzz"), shown on the kiosk screens while they are in front and hidden when
 * they go: the screens call {@link #show()} and {@link #hide()}.
 */
public interface AppTracker {

    void show();

    void hide();
}
