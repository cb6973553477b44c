/*
 * Hands out the analytics AppTracker that PurpleKioskModule reads from the BuzzLoader singleton;
 * the factory needs no inputs.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.tracking.AppTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppTrackerFactory implements Factory {
  /**
   * The factory has no state, so create always returns this one shared instance.
   */
  private static final AppTrackerFactory INSTANCE = new AppTrackerFactory();

  @Override
  public AppTracker get() {
    return provideInstance();
  }

  public static AppTracker provideInstance() {
    return provideAppTracker();
  }

  public static AppTrackerFactory create() {
    return INSTANCE;
  }

  public static AppTracker provideAppTracker() {
    return Preconditions.checkNotNull(PurpleKioskModule.createAnalyticsTracker(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
