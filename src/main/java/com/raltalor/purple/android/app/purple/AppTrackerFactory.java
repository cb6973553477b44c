package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleService2;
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
  public AppLifecycleService2 get() {
    return provideAppTracker();
  }

  public static AppTrackerFactory create(
      Provider<DefaultAppLifecycleService> settingsProvider) {
    return new AppTrackerFactory(settingsProvider);
  }

  public AppLifecycleService2 provideAppTracker() {
    return provideAppTracker(settingsProvider);
  }

  public static AppLifecycleService2 provideAppTracker(
      Provider<DefaultAppLifecycleService> settingsProvider) {
    return provideAppTracker(settingsProvider.get());
  }

  public static AppLifecycleService2 provideAppTracker(
      DefaultAppLifecycleService service) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppTracker(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
