/*
 * Supplies a device ID and exposes it as the only entry of a device-info map. getDeviceId computes
 * the ID on first use and caches it. The Android ID is used if it passes the validity check;
 * otherwise a stored ID is used, and failing that a random one is generated and persisted.
 * initializeDeviceId does not compute the ID; it only registers this object as a config listener
 * once the Completable is subscribed.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;
import android.app.Application;
import android.provider.Settings;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import io.reactivex.Completable;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;

public class DeviceInfoProvider implements MetadataManager.ConfigListener, AppContext {
  private final Application application;

  private final PersistentDataService preferences;

  /**
   * Guarded by the lock of the synchronized getDeviceId; null until the first call.
   */
  private String cachedDeviceId;

  private final MetadataManager registrationCallback;

  DeviceInfoProvider(Application application, PersistentDataService preferences,
      MetadataManager registrationCallback) {
    this.application = application;
    this.preferences = preferences;
    this.registrationCallback = registrationCallback;
  }

  @Override
  public Completable initializeDeviceId() {
    // Deferred: nothing is registered until the Completable is subscribed, and each subscription
    // registers again.
    return Completable.fromAction(() -> notifyCallback());
  }

  private void notifyCallback() throws Exception {
    if (registrationCallback != null) {
      registrationCallback.registerListener(this);
    }
  }

  @Override
  public synchronized String getDeviceId() {
    // The synchronized check keeps concurrent first callers from generating and storing two
    // different IDs.
    if (cachedDeviceId == null) {
      cachedDeviceId = loadOrCreateDeviceId();
    }
    return cachedDeviceId;
  }

  @Override
  public String getDeviceInfo(String key) {
    return getDeviceInfoMap().get(key);
  }

  @Override
  public String resolve(String key) {
    return getDeviceInfo(key);
  }

  @Override
  public Map<String, String> getDeviceInfoMap() {
    // Built on every call; getDeviceInfo and resolve therefore return null for any key other than
    // "device_id".
    return Collections.singletonMap("device_id", getDeviceId());
  }

  // Prefers the Android ID, then a stored ID, and otherwise generates and stores a new one
  @SuppressLint("HardwareIds")
  private String loadOrCreateDeviceId() {
    String androidId = Settings.Secure.getString(application.getContentResolver(), "android_id");
    if (isInvalidDeviceId(androidId)) {
      // The stored ID is read only when the Android ID is rejected, and the Android ID itself is
      // never written to preferences.
      androidId = loadStoredDeviceId();
      if (isInvalidDeviceId(androidId)) {
        androidId = generateDeviceId();
        storeDeviceId(androidId);
      }
    }
    return androidId;
  }

  private String loadStoredDeviceId() {
    return preferences.restore(AppResources.StringResources.pref_device_id, null);
  }

  private void storeDeviceId(String deviceId) {
    preferences.store(AppResources.StringResources.pref_device_id, deviceId);
  }

  private static String generateDeviceId() {
    SecureRandom random = new SecureRandom();
    // 64 random bits give a value from 0 to 2^64-1; %016x zero-pads it to 16 hex digits, e.g. 255
    // becomes "00000000000000ff", so a generated ID always passes the length check below.
    return String.format("%016x", new BigInteger(64, random));
  }

  private static boolean isInvalidDeviceId(CharSequence deviceId) {
    // Rejects null, one fixed value, and anything shorter than 15 characters; a 14-character
    // Android ID falls through to the stored or generated ID.
    return deviceId == null || "9774d56d682e549c".equals(deviceId) || deviceId.length() < 15;
  }
}
