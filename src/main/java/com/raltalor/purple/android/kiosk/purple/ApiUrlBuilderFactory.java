package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiUrlBuilderFactory implements Factory<ApiUrlBuilder> {
  private final Provider<Application> applicationProvider;

  private final Provider<PurpleKioskContext> kioskContextProvider;

  private final Provider<AppContext> appContextProvider;

  private final Provider<KioskAppConfig> kioskAppConfigProvider;

  public ApiUrlBuilderFactory(Provider<Application> applicationProvider, Provider<PurpleKioskContext> kioskContextProvider, Provider<AppContext> appContextProvider, Provider<KioskAppConfig> kioskAppConfigProvider) {
    this.applicationProvider = applicationProvider;
    this.kioskContextProvider = kioskContextProvider;
    this.appContextProvider = appContextProvider;
    this.kioskAppConfigProvider = kioskAppConfigProvider;
  }

  @Override
  public ApiUrlBuilder get() {
    return provideInstance(applicationProvider, kioskContextProvider, appContextProvider, kioskAppConfigProvider);
  }

  public static ApiUrlBuilder provideInstance(Provider<Application> applicationProvider, Provider<PurpleKioskContext> kioskContextProvider, Provider<AppContext> appContextProvider, Provider<KioskAppConfig> kioskAppConfigProvider) {
    return provideApiUrlBuilder(applicationProvider.get(), kioskContextProvider.get(), appContextProvider.get(), kioskAppConfigProvider.get());
  }

  public static ApiUrlBuilderFactory create(Provider<Application> applicationProvider, Provider<PurpleKioskContext> kioskContextProvider, Provider<AppContext> appContextProvider, Provider<KioskAppConfig> kioskAppConfigProvider) {
    return new ApiUrlBuilderFactory(applicationProvider, kioskContextProvider, appContextProvider, kioskAppConfigProvider);
  }

  public static ApiUrlBuilder provideApiUrlBuilder(Application application, PurpleKioskContext kioskContext, AppContext appContext, KioskAppConfig kioskAppConfig) {
    return Preconditions.checkNotNull(PurpleKioskModule.createHttpConfig(application, kioskContext, appContext, kioskAppConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
