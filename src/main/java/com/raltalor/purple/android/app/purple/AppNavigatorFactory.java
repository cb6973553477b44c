package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.AppNavigator;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppNavigatorFactory implements Factory<AppNavigator> {
  private final Provider<Application> applicationProvider;

  private final Provider<AppConfig> appConfigProvider;

  public AppNavigatorFactory(Provider<Application> applicationProvider, Provider<AppConfig> appConfigProvider) {
    this.applicationProvider = applicationProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public AppNavigator get() {
    return provideInstance(applicationProvider, appConfigProvider);
  }

  public static AppNavigator provideInstance(Provider<Application> applicationProvider, Provider<AppConfig> appConfigProvider) {
    return proxyProvide(applicationProvider.get(), appConfigProvider.get());
  }

  public static AppNavigatorFactory create(Provider<Application> applicationProvider, Provider<AppConfig> appConfigProvider) {
    return new AppNavigatorFactory(applicationProvider, appConfigProvider);
  }

  public static AppNavigator proxyProvide(Application application, AppConfig appConfig) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppNavigator(application, appConfig),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
