package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskEventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the KioskEventBus that PurpleModule builds around the TrackingManager. Each get()
 * resolves the tracker and calls the module again.
 */
public final class TrackingKioskFactory implements Factory {
  private final javax.inject.Provider<TrackingManager> trackerProvider;

  public TrackingKioskFactory(javax.inject.Provider<TrackingManager> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public KioskEventBus provide() {
    return provideInstance(trackerProvider);
  }

  public static KioskEventBus provideInstance(javax.inject.Provider<TrackingManager> trackerProvider) {
    return provideTrackingKiosk(trackerProvider.get());
  }

  public static TrackingKioskFactory create(javax.inject.Provider<TrackingManager> trackerProvider) {
    return new TrackingKioskFactory(trackerProvider);
  }

  public static KioskEventBus provideTrackingKiosk(TrackingManager tracker) {
    // A null result from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(PurpleModule.provideKioskEventBus(tracker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
