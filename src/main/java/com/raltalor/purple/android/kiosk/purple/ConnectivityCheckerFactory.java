/*
 * Creates a ConnectivityMonitor from two injected inputs, the system ConnectivityManager and a
 * Context. provideInstance reads the ConnectivityManager provider first and the Context provider
 * second, then PurpleKioskModule wraps both in a new ConnectivityServiceImpl. No instance is
 * cached here, so every get yields a separate monitor, and a null from the module is refused.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityCheckerFactory implements Factory {
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Both providers are stored as given; neither is called until get runs.
   */
  public ConnectivityCheckerFactory(Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<Context> contextProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityMonitor get() {
    return provideInstance(connectivityManagerProvider, contextProvider);
  }

  public static ConnectivityMonitor provideInstance(Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<Context> contextProvider) {
    return provideConnectivityChecker(connectivityManagerProvider.get(), contextProvider.get());
  }

  public static ConnectivityCheckerFactory create(Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<Context> contextProvider) {
    return new ConnectivityCheckerFactory(connectivityManagerProvider, contextProvider);
  }

  public static ConnectivityMonitor provideConnectivityChecker(ConnectivityManager connectivityManager,
      Context context) {
    // The module passes the context first when constructing the service, the reverse of this
    // method's parameter order.
    return Preconditions.checkNotNull(PurpleKioskModule.createConnectivityChecker(connectivityManager, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
