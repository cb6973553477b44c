/*
 * Dagger factory for ResourceManager, holding one provider for each constructor argument. get()
 * and newResourceManager resolve every provider at call time and build a new ResourceManager each
 * time, with no caching in this class, so any sharing of one instance has to come from how the
 * providers or the component scope it.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Application;

import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResourceManagerFactory implements Factory<ResourceManager> {
  private final Provider<Application> applicationProvider;

  private final Provider<PersistentDataService> persistenceServiceProvider;

  private final Provider<AppConfigProvider> appConfigProvider;

  private final Provider<ApiUrlBuilder> apiUrlBuilderProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  public ResourceManagerFactory(Provider<Application> applicationProvider,
      Provider<PersistentDataService> persistenceServiceProvider,
      Provider<AppConfigProvider> appConfigProvider,
      Provider<ApiUrlBuilder> apiUrlBuilderProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    this.applicationProvider = applicationProvider;
    this.persistenceServiceProvider = persistenceServiceProvider;
    this.appConfigProvider = appConfigProvider;
    this.apiUrlBuilderProvider = apiUrlBuilderProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
  }

  @Override
  public ResourceManager get() {
    // Delegates to the static method, so both paths build the instance the same way.
    return newResourceManager(applicationProvider, persistenceServiceProvider, appConfigProvider, apiUrlBuilderProvider, connectivityMonitorProvider);
  }

  public static ResourceManagerFactory create(Provider<Application> applicationProvider,
      Provider<PersistentDataService> persistenceServiceProvider,
      Provider<AppConfigProvider> appConfigProvider,
      Provider<ApiUrlBuilder> apiUrlBuilderProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    // Static creation entry point. It only stores the providers; nothing is resolved until get().
    return new ResourceManagerFactory(applicationProvider, persistenceServiceProvider, appConfigProvider, apiUrlBuilderProvider, connectivityMonitorProvider);
  }

  public static ResourceManager newResourceManager(Provider<Application> applicationProvider,
      final Provider<PersistentDataService> persistenceServiceProvider,
      final Provider<AppConfigProvider> appConfigProvider,
      final Provider<ApiUrlBuilder> apiUrlBuilderProvider,
      final Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    // Providers are resolved in constructor-argument order, and their instances are passed
    // straight to the constructor.
    return new ResourceManager(applicationProvider.get(), persistenceServiceProvider.get(), appConfigProvider.get(), apiUrlBuilderProvider.get(), connectivityMonitorProvider.get());
  }
}
