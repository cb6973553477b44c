package com.raltalor.purple.android.kiosk.purple;

/**
 * The kiosk component's module for its screens: the concrete {@link KioskFragmentFactory} of the Purple kiosk.
 */
public class KioskFragmentFactoryModule {

    public KioskFragmentFactory provideKioskFragmentFactory(KioskAppConfig kioskAppConfig) {
        return new PurpleKioskFragmentFactory(kioskAppConfig);
    }
}
