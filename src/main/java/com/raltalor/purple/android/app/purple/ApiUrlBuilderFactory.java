package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiUrlBuilderFactory implements Factory<ApiUrlBuilder> {
  private final Provider<Application> applicationProvider;

  private final Provider<AppConfig> configProvider;

  private final Provider<AppContext> appContextProvider;

  public ApiUrlBuilderFactory(Provider<Application> applicationProvider, Provider<AppConfig> configProvider, Provider<AppContext> appContextProvider) {
    this.applicationProvider = applicationProvider;
    this.configProvider = configProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ApiUrlBuilder get() {
    return provideInstance(applicationProvider, configProvider, appContextProvider);
  }

  public static ApiUrlBuilder provideInstance(Provider<Application> applicationProvider, Provider<AppConfig> configProvider, Provider<AppContext> appContextProvider) {
    return proxyProvide(applicationProvider.get(), configProvider.get(), appContextProvider.get());
  }

  public static ApiUrlBuilderFactory create(Provider<Application> applicationProvider, Provider<AppConfig> configProvider, Provider<AppContext> appContextProvider) {
    return new ApiUrlBuilderFactory(applicationProvider, configProvider, appContextProvider);
  }

  public static ApiUrlBuilder proxyProvide(Application application, AppConfig config, AppContext appContext) {
    return Preconditions.checkNotNull(
        PurpleModule.provideHttpConfig(application, config, appContext),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
