/*
 * Builds an AppStatusManager from five dependencies: the Application, AppConfig, a
 * ConnectivityMonitor, a PersistentDataService and the AppStatusAPI. get() goes through the
 * instance method to the static overload that takes providers, which resolves each one, and then
 * to the static overload that takes values, which calls PurpleModule.provideAppStatusManager to
 * construct a new manager. The factory holds only the providers and caches nothing, so each get()
 * resolves them again and yields a separate AppStatusManager.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppStatusManagerFactory implements Factory {
  private final Provider<Application> applicationProvider;

  private final Provider<AppConfig> configProvider;

  private final Provider<ConnectivityMonitor> connectivityProvider;

  private final Provider<PersistentDataService> preferencesProvider;

  private final Provider<AppStatusAPI> statusApiProvider;

  /**
   * Providers are stored unresolved, and none is called until get(), so creating the factory
   * builds none of the five dependencies.
   */
  public AppStatusManagerFactory(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider,
      Provider<ConnectivityMonitor> connectivityProvider,
      Provider<PersistentDataService> preferencesProvider,
      Provider<AppStatusAPI> statusApiProvider) {
    this.applicationProvider = applicationProvider;
    this.configProvider = configProvider;
    this.connectivityProvider = connectivityProvider;
    this.preferencesProvider = preferencesProvider;
    this.statusApiProvider = statusApiProvider;
  }

  @Override
  public AppStatusManager get() {
    return provideAppStatusManager();
  }

  public static AppStatusManagerFactory create(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider,
      Provider<ConnectivityMonitor> connectivityProvider,
      Provider<PersistentDataService> preferencesProvider,
      Provider<AppStatusAPI> statusApiProvider) {
    return new AppStatusManagerFactory(
        applicationProvider,
        configProvider,
        connectivityProvider,
        preferencesProvider,
        statusApiProvider);
  }

  public AppStatusManager provideAppStatusManager() {
    return provideAppStatusManager(
        applicationProvider, configProvider, connectivityProvider, preferencesProvider, statusApiProvider);
  }

  public static AppStatusManager provideAppStatusManager(
      Provider<Application> applicationProvider,
      Provider<AppConfig> configProvider,
      Provider<ConnectivityMonitor> connectivityProvider,
      Provider<PersistentDataService> preferencesProvider,
      Provider<AppStatusAPI> statusApiProvider) {
    // Java evaluates these arguments left to right, so the providers are resolved in this order,
    // and an exception from one stops the later ones from being called.
    return provideAppStatusManager(
        applicationProvider.get(),
        configProvider.get(),
        connectivityProvider.get(),
        preferencesProvider.get(),
        statusApiProvider.get());
  }

  /**
   * Arguments reach the module in the same order as the parameters here, and a null manager ends
   * in NullPointerException with the message below.
   */
  public static AppStatusManager provideAppStatusManager(
      Application application,
      AppConfig config,
      ConnectivityMonitor connectivity,
      PersistentDataService storage,
      AppStatusAPI api) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppStatusManager(
            application,
            config,
            connectivity,
            storage,
            api),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
