/*
 * Supplies the AppLifecycleService binding by fetching a DefaultAppLifecycleService from its
 * provider and returning it through PurpleModule.provideAppTracker, which passes back the same
 * object. Code that asks for the interface therefore gets the very object produced for the
 * concrete type by that provider.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.purple.lifecycle.DefaultAppLifecycleService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppTrackerFactory implements Factory {
  private final Provider<DefaultAppLifecycleService> settingsProvider;

  public AppTrackerFactory(Provider<DefaultAppLifecycleService> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public AppLifecycleService get() {
    return provideAppTracker();
  }

  public static AppTrackerFactory create(
      Provider<DefaultAppLifecycleService> settingsProvider) {
    return new AppTrackerFactory(settingsProvider);
  }

  public AppLifecycleService provideAppTracker() {
    return provideAppTracker(settingsProvider);
  }

  public static AppLifecycleService provideAppTracker(
      Provider<DefaultAppLifecycleService> settingsProvider) {
    return provideAppTracker(settingsProvider.get());
  }

  /**
   * A null service from the provider fails here as a NullPointerException, because the module
   * returns its argument as is.
   */
  public static AppLifecycleService provideAppTracker(
      DefaultAppLifecycleService service) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppTracker(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
