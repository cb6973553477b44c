/*
 * Dagger factory that builds a KioskAppConfig from an Application and an AppConfig2 provider.
 * Every get() call goes through provideInstance, which pulls both dependencies and constructs a
 * new config object. No caching happens here.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.app.config.AppConfig2;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskAppConfigFactory implements Factory {
  private final Provider<Application> applicationProvider;

  private final Provider<AppConfig2> configProviderSource;

  public KioskAppConfigFactory(
      Provider<Application> applicationProvider,
      Provider<AppConfig2> configProviderSource) {
    this.applicationProvider = applicationProvider;
    this.configProviderSource = configProviderSource;
  }

  /**
   * Factory is used as a raw type here, so get() is declared to return Object while delivering a
   * KioskAppConfig.
   */
  @Override
  public Object get() {
    return getKioskAppConfig();
  }

  public KioskAppConfig getKioskAppConfig() {
    return provideInstance(applicationProvider, configProviderSource);
  }

  public static KioskAppConfigFactory create(
      Provider<Application> applicationProvider,
      Provider<AppConfig2> configProviderSource) {
    return new KioskAppConfigFactory(applicationProvider, configProviderSource);
  }

  /**
   * Calls get() on both providers each time, so it reads the resources again and creates a
   * separate instance on every call.
   */
  public static KioskAppConfig provideInstance(
      Provider<Application> applicationProvider,
      Provider<AppConfig2> configProviderSource) {
    return new KioskAppConfig(applicationProvider.get(), configProviderSource.get());
  }
}
