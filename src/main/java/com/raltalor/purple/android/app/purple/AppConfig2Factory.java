package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppConfig2Factory implements Factory<AppConfig2> {
  private final Provider<AppConfig> appConfigProvider;

  public AppConfig2Factory(Provider<AppConfig> appConfigProvider) {
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public AppConfig2 get() {
    return provideInstance(appConfigProvider);
  }

  public static AppConfig2 provideInstance(Provider<AppConfig> appConfigProvider) {
    return proxyProvide(appConfigProvider.get());
  }

  public static AppConfig2Factory create(Provider<AppConfig> appConfigProvider) {
    return new AppConfig2Factory(appConfigProvider);
  }

  public static AppConfig2 proxyProvide(AppConfig appConfig) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppConfig(appConfig),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
