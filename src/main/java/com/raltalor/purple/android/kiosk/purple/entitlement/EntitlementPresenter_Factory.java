/*
 * Builds EntitlementPresenter instances from nine providers, one per constructor argument. create
 * stores the providers, and get and createPresenter both delegate to newInstance. newInstance
 * reads each provider at that moment, so every call yields a new presenter wired with whatever the
 * providers currently return.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get returns Object; callers that need the concrete type
 * should use createPresenter.
 */
public final class EntitlementPresenter_Factory implements Factory {
  /**
   * Providers are kept instead of resolved values, so nothing is looked up until a presenter is
   * requested.
   */
  private final Provider<KioskAppConfig> settingsProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private final Provider<StoreManager> listenerRegistryProvider;

  private final Provider<KioskManager> kioskManagerProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private final Provider<IssueStorage> kioskConfigProvider;

  private final Provider<KioskApplication> actionRouterProvider;

  private final Provider<KioskFragmentFactory> analyticsProvider;

  private final Provider<KioskEventBus> eventBusProvider;

  /**
   * Only stores the providers; no provider is called here, so building the factory does not touch
   * any dependency.
   */
  public EntitlementPresenter_Factory(
      Provider<KioskAppConfig> settingsProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<StoreManager> listenerRegistryProvider,
      Provider<KioskManager> kioskManagerProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<IssueStorage> kioskConfigProvider,
      Provider<KioskApplication> actionRouterProvider,
      Provider<KioskFragmentFactory> analyticsProvider,
      Provider<KioskEventBus> eventBusProvider) {
    this.settingsProvider = settingsProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.listenerRegistryProvider = listenerRegistryProvider;
    this.kioskManagerProvider = kioskManagerProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
    this.kioskConfigProvider = kioskConfigProvider;
    this.actionRouterProvider = actionRouterProvider;
    this.analyticsProvider = analyticsProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public Object get() {
    return createPresenter();
  }

  public EntitlementPresenter createPresenter() {
    // Passes the stored providers through, so resolution happens inside newInstance on each call.
    return newInstance(
        settingsProvider,
        entitlementManagerProvider,
        listenerRegistryProvider,
        kioskManagerProvider,
        connectivityMonitorProvider,
        kioskConfigProvider,
        actionRouterProvider,
        analyticsProvider,
        eventBusProvider);
  }

  /**
   * Static creation helper, equivalent to calling the constructor with the same nine providers.
   */
  public static EntitlementPresenter_Factory create(
      Provider<KioskAppConfig> settingsProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<StoreManager> listenerRegistryProvider,
      Provider<KioskManager> kioskManagerProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<IssueStorage> kioskConfigProvider,
      Provider<KioskApplication> actionRouterProvider,
      Provider<KioskFragmentFactory> analyticsProvider,
      Provider<KioskEventBus> eventBusProvider) {
    return new EntitlementPresenter_Factory(
        settingsProvider,
        entitlementManagerProvider,
        listenerRegistryProvider,
        kioskManagerProvider,
        connectivityMonitorProvider,
        kioskConfigProvider,
        actionRouterProvider,
        analyticsProvider,
        eventBusProvider);
  }

  /**
   * Usable without a factory instance, because the caller supplies the providers directly.
   */
  public static EntitlementPresenter newInstance(
      Provider<KioskAppConfig> settingsProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<StoreManager> listenerRegistryProvider,
      Provider<KioskManager> kioskManagerProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<IssueStorage> kioskConfigProvider,
      Provider<KioskApplication> actionRouterProvider,
      Provider<KioskFragmentFactory> analyticsProvider,
      Provider<KioskEventBus> eventBusProvider) {
    // get() is called on all nine providers, in constructor argument order, before the presenter
    // is built. An exception from any provider propagates, and then no presenter is returned.
    // Whether two presenters share a dependency depends on that provider's binding.
    return new EntitlementPresenter(
        settingsProvider.get(),
        entitlementManagerProvider.get(),
        listenerRegistryProvider.get(),
        kioskManagerProvider.get(),
        connectivityMonitorProvider.get(),
        kioskConfigProvider.get(),
        actionRouterProvider.get(),
        analyticsProvider.get(),
        eventBusProvider.get());
  }
}
