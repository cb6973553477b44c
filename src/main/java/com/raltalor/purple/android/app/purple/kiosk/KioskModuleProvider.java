package com.raltalor.purple.android.app.purple.kiosk;

import com.raltalor.purple.android.kiosk.KioskApplication;

/**
 * Makes the kiosk module the app is configured with; the app component hands it its services and keeps it.
 */
public interface KioskModuleProvider {

    /** The kiosk module of the app's kiosk template, or null when the app has no kiosk module. */
    KioskApplication createKioskModule();
}
