package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Application> applicationProvider;

  public AppSharedPreferencesFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(applicationProvider);
  }

  public static SharedPreferences provideInstance(Provider<Application> applicationProvider) {
    return proxyProvide(applicationProvider.get());
  }

  public static AppSharedPreferencesFactory create(Provider<Application> applicationProvider) {
    return new AppSharedPreferencesFactory(applicationProvider);
  }

  public static SharedPreferences proxyProvide(Application application) {
    return Preconditions.checkNotNull(
        PurpleModule.provideBookmarkPreferences(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
