package com.raltalor.purple.android.app.lifecycle;

/**
 * The app-wide lifecycle steps that {@link AppLifecycleService} emits: the first activity was created
 * (Started), the app came back to the foreground (Resumed), it went to the background (Paused) and the
 * last activity was destroyed (Stopped). Each step is a single instance, so callers compare by identity.
 */
public abstract class AppLifecycleEvent {

    private AppLifecycleEvent() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static final class Started extends AppLifecycleEvent {
        public static final Started INSTANCE = new Started();

        private Started() {
        }
    }

    public static final class Resumed extends AppLifecycleEvent {
        public static final Resumed INSTANCE = new Resumed();

        private Resumed() {
        }
    }

    public static final class Paused extends AppLifecycleEvent {
        public static final Paused INSTANCE = new Paused();

        private Paused() {
        }
    }

    public static final class Stopped extends AppLifecycleEvent {
        public static final Stopped INSTANCE = new Stopped();

        private Stopped() {
        }
    }
}
