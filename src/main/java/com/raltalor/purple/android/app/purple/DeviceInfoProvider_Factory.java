/*
 * Dagger Factory that builds a fresh DeviceInfoProvider from providers for the application, the
 * preference store and the metadata manager. get, createInstance and newInstance all end in the
 * same constructor call, and create only wraps the providers without resolving any of them.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceInfoProvider_Factory implements Factory<DeviceInfoProvider> {
  private final Provider<Application> applicationProvider;

  private final Provider<PersistentDataService> preferencesProvider;

  private final Provider<MetadataManager> registrationProvider;

  @Override
  public DeviceInfoProvider get() {
    return createInstance();
  }

  public DeviceInfoProvider_Factory(Provider<Application> applicationProvider,
      Provider<PersistentDataService> preferencesProvider,
      Provider<MetadataManager> registrationProvider) {
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
    this.registrationProvider = registrationProvider;
  }

  public DeviceInfoProvider createInstance() {
    return newInstance(applicationProvider, preferencesProvider, registrationProvider);
  }

  public static DeviceInfoProvider newInstance(Provider<Application> applicationProvider,
      Provider<PersistentDataService> preferencesProvider,
      Provider<MetadataManager> registrationProvider) {
    // All three providers are resolved here, in argument order, on every call, so each call yields
    // a new DeviceInfoProvider with its own empty ID cache. The constructor is package-private, so
    // this class has to stay in the same package.
    return new DeviceInfoProvider(applicationProvider.get(), preferencesProvider.get(),
        registrationProvider.get());
  }

  /**
   * Static entry point; nothing is resolved until get() is called.
   */
  public static DeviceInfoProvider_Factory create(Provider<Application> applicationProvider,
      Provider<PersistentDataService> preferencesProvider,
      Provider<MetadataManager> registrationProvider) {
    return new DeviceInfoProvider_Factory(applicationProvider, preferencesProvider,
        registrationProvider);
  }
}
