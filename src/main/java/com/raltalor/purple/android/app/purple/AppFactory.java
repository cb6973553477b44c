package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AppContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppFactory implements Factory<AppContext> {
  private final Provider<DeviceInfoProvider> deviceInfoProviderProvider;

  public AppFactory(Provider<DeviceInfoProvider> deviceInfoProviderProvider) {
    this.deviceInfoProviderProvider = deviceInfoProviderProvider;
  }

  @Override
  public AppContext get() {
    return provideInstance(deviceInfoProviderProvider);
  }

  public static AppContext provideInstance(Provider<DeviceInfoProvider> deviceInfoProviderProvider) {
    return proxyProvide(deviceInfoProviderProvider.get());
  }

  public static AppFactory create(Provider<DeviceInfoProvider> deviceInfoProviderProvider) {
    return new AppFactory(deviceInfoProviderProvider);
  }

  public static AppContext proxyProvide(DeviceInfoProvider deviceInfoProvider) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppContext(deviceInfoProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
