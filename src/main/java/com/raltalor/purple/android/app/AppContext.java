package com.raltalor.purple.android.app;

import io.reactivex.Completable;

import java.util.Map;

/**
 * The device the app runs on as the backend knows it: a stable device id and the device info sent with requests.
 */
public interface AppContext {

    /** Makes the device id known to the app's metadata once it is settled. */
    Completable initializeDeviceId();

    /** The device id: created once and kept. */
    String getDeviceId();

    /** One value of the device info, or null. */
    String getDeviceInfo(String key);

    Map<String, String> getDeviceInfoMap();
}
