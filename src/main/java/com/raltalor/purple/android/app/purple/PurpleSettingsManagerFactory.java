package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PurpleSettingsManagerFactory implements Factory<PurpleSettingsManager> {
  private final Provider<Application> applicationProvider;

  public PurpleSettingsManagerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PurpleSettingsManager get() {
    return provideInstance(applicationProvider);
  }

  public static PurpleSettingsManager provideInstance(Provider<Application> applicationProvider) {
    return proxyProvide(applicationProvider.get());
  }

  public static PurpleSettingsManagerFactory create(Provider<Application> applicationProvider) {
    return new PurpleSettingsManagerFactory(applicationProvider);
  }

  public static PurpleSettingsManager proxyProvide(Application application) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppSettings(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
