/*
 * Supplies the application's AppConfig2. On every get the KioskApplication comes from the held
 * provider, PurpleKioskModule returns that application's configuration object, and
 * provideAppConfig refuses a null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppConfigFactory implements Factory {
  private final Provider<KioskApplication> appConfigProvider;

  public AppConfigFactory(Provider<KioskApplication> appConfigProvider) {
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public AppConfig2 get() {
    return provideInstance(appConfigProvider);
  }

  public static AppConfig2 provideInstance(Provider<KioskApplication> appConfigProvider) {
    return provideAppConfig(appConfigProvider.get());
  }

  public static AppConfigFactory create(Provider<KioskApplication> appConfigProvider) {
    return new AppConfigFactory(appConfigProvider);
  }

  public static AppConfig2 provideAppConfig(KioskApplication app) {
    // Fails fast with a NullPointerException carrying this message if the application returns no
    // configuration.
    return Preconditions.checkNotNull(PurpleKioskModule.provideAppConfig(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
