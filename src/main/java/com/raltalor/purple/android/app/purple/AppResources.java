package com.raltalor.purple.android.app.purple;

/**
 * The app's resource ids as its services name them, grouped by kind.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StringResources {

        public static final int pref_tracking_enabled = R.string.pref_tracking_enabled;

        private StringResources() {
        }
    }

    public static final class ArrayResources {

        public static final int app_tracking_services = R.array.app_tracking_services;

        private ArrayResources() {
        }
    }

    public static final class ConfigIds {

        public static final int tracking_config_default = R.raw.tracking_config_default;

        private ConfigIds() {
        }
    }
}
