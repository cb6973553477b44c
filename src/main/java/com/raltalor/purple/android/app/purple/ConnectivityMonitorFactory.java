package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityMonitorFactory implements Factory<ConnectivityMonitor> {
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<Application> applicationProvider;

  public ConnectivityMonitorFactory(Provider<ConnectivityManager> connectivityManagerProvider, Provider<Application> applicationProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ConnectivityMonitor get() {
    return provideInstance(connectivityManagerProvider, applicationProvider);
  }

  public static ConnectivityMonitor provideInstance(Provider<ConnectivityManager> connectivityManagerProvider, Provider<Application> applicationProvider) {
    return proxyProvide(connectivityManagerProvider.get(), applicationProvider.get());
  }

  public static ConnectivityMonitorFactory create(Provider<ConnectivityManager> connectivityManagerProvider, Provider<Application> applicationProvider) {
    return new ConnectivityMonitorFactory(connectivityManagerProvider, applicationProvider);
  }

  public static ConnectivityMonitor proxyProvide(ConnectivityManager connectivityManager, Application application) {
    return Preconditions.checkNotNull(
        PurpleModule.provideConnectivityMonitor(connectivityManager, application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
