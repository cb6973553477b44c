/*
 * Holds providers for a tracking manager and a kiosk application, and offers static helpers that
 * each write one dependency straight into a RoutingActivity field.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import javax.inject.Provider;

public final class RoutingActivityMembersInjector {
  private final Provider<TrackingManager> trackingProvider;

  private final Provider<KioskApplication> kioskProvider;

  public RoutingActivityMembersInjector(
      Provider<TrackingManager> trackingProvider,
      Provider<KioskApplication> kioskProvider) {
    this.trackingProvider = trackingProvider;
    this.kioskProvider = kioskProvider;
  }

  /**
   * Assigns the field directly, so the tracker and kioskManager fields must be visible within this
   * package.
   */
  public static void injectTracker(RoutingActivity instance, TrackingManager tracker) {
    instance.tracker = tracker;
  }

  public static void injectKioskManager(RoutingActivity instance, KioskApplication kioskManager) {
    instance.kioskManager = kioskManager;
  }
}
