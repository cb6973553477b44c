package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskEventBus;

import dagger.a.d;
import dagger.a.g;

public final class TrackingKioskFactory implements d {
  private final javax.a.a_2<TrackingManager> trackerProvider;

  public TrackingKioskFactory(javax.a.a_2<TrackingManager> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public KioskEventBus provide() {
    return provideInstance(trackerProvider);
  }

  public static KioskEventBus provideInstance(javax.a.a_2<TrackingManager> trackerProvider) {
    return provideTrackingKiosk(trackerProvider.get());
  }

  public static TrackingKioskFactory create(javax.a.a_2<TrackingManager> trackerProvider) {
    return new TrackingKioskFactory(trackerProvider);
  }

  public static KioskEventBus provideTrackingKiosk(TrackingManager tracker) {
    return g.a(PurpleModule.provideTrackingKiosk(tracker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
