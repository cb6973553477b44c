package com.raltalor.purple.android.app.tracking;

/**
 * The {@link AppTracker}s at hand without the app's wiring.
 */
public final class AppTrackers {

    /** For apps built without the messaging overlay: there is nothing to show or hide. */
    public static final AppTracker DEFAULT = new AppTracker() {
        @Override
        public void show() {
            // no overlay in this app
        }

        @Override
        public void hide() {
            // no overlay in this app
        }

        @Override
        public String toString() {
            return "AppTrackers.DEFAULT";
        }
    };

    private AppTrackers() {
    }
}
