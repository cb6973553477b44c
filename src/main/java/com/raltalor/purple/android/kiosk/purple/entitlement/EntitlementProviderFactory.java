/*
 * Builds an EntitlementLoginPresenter for Dagger by taking one instance from each of nine
 * providers and passing them, with the module, to KioskEntitlementModule.createPresenter. The
 * instance method get() and the static provideEntitlementFromProviders resolve the providers on
 * each call and hold no result, so whether instances are shared is up to the providers' own
 * scoping. Construction ends in proxyProvideEntitlement, which rejects a null presenter with a
 * NullPointerException rather than handing null to the graph.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EntitlementProviderFactory implements Factory<EntitlementLoginPresenter> {

  /**
   * The module does the real construction in createPresenter, and the factory only gathers its
   * arguments.
   */
  private final KioskEntitlementModule module;
  private final Provider<KioskAppConfig> settingsProvider;
  private final Provider<EntitlementManager> entitlementManagerProvider;
  private final Provider<StoreManager> contextProvider;
  private final Provider<KioskManagerImpl> sessionProvider;
  private final Provider<ConnectivityMonitor> connectivityProvider;
  private final Provider<IssueStorage> clientProvider;
  private final Provider<KioskApplication> storageProvider;
  private final Provider<KioskFragmentFactory> configProvider;
  private final Provider<KioskEventBus> preferencesProvider;

  public EntitlementProviderFactory(
      KioskEntitlementModule module,
      Provider<KioskAppConfig> settingsProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<StoreManager> contextProvider,
      Provider<KioskManagerImpl> sessionProvider,
      Provider<ConnectivityMonitor> connectivityProvider,
      Provider<IssueStorage> clientProvider,
      Provider<KioskApplication> storageProvider,
      Provider<KioskFragmentFactory> configProvider,
      Provider<KioskEventBus> preferencesProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
    this.connectivityProvider = connectivityProvider;
    this.clientProvider = clientProvider;
    this.storageProvider = storageProvider;
    this.configProvider = configProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Each call resolves every provider again and asks the module for a presenter again, because
   * this factory caches nothing.
   */
  @Override public EntitlementLoginPresenter get() {
    return provideEntitlement();
  }

  public EntitlementLoginPresenter provideEntitlement() {
    return provideEntitlementFromProviders(module, settingsProvider, entitlementManagerProvider, contextProvider, sessionProvider, connectivityProvider, clientProvider, storageProvider, configProvider, preferencesProvider);
  }

  /**
   * Calls get() on the providers in parameter order, so if one throws, the later providers are
   * never resolved and createPresenter is never reached.
   */
  public static EntitlementLoginPresenter provideEntitlementFromProviders(KioskEntitlementModule module, Provider<KioskAppConfig> settingsProvider, Provider<EntitlementManager> entitlementManagerProvider, Provider<StoreManager> contextProvider, Provider<KioskManagerImpl> sessionProvider, Provider<ConnectivityMonitor> connectivityProvider, Provider<IssueStorage> clientProvider, Provider<KioskApplication> storageProvider, Provider<KioskFragmentFactory> configProvider, Provider<KioskEventBus> preferencesProvider) {
    return proxyProvideEntitlement(module, settingsProvider.get(), entitlementManagerProvider.get(), contextProvider.get(), sessionProvider.get(), connectivityProvider.get(), clientProvider.get(), storageProvider.get(), configProvider.get(), preferencesProvider.get());
  }

  /**
   * Static entry point that only wraps the given module and providers in a new factory, so no
   * provider is resolved until get() is called.
   */
  public static EntitlementProviderFactory create(
      KioskEntitlementModule module,
      Provider<KioskAppConfig> settingsProvider,
      Provider<EntitlementManager> entitlementManagerProvider,
      Provider<StoreManager> contextProvider,
      Provider<KioskManagerImpl> sessionProvider,
      Provider<ConnectivityMonitor> connectivityProvider,
      Provider<IssueStorage> clientProvider,
      Provider<KioskApplication> storageProvider,
      Provider<KioskFragmentFactory> configProvider,
      Provider<KioskEventBus> preferencesProvider) {
    return new EntitlementProviderFactory(module, settingsProvider, entitlementManagerProvider, contextProvider, sessionProvider, connectivityProvider, clientProvider, storageProvider, configProvider, preferencesProvider);
  }

  /**
   * Preconditions.checkNotNull turns a null from createPresenter into a NullPointerException that
   * carries the given message. Otherwise it returns the presenter unchanged.
   */
  public static EntitlementLoginPresenter proxyProvideEntitlement(KioskEntitlementModule instance, KioskAppConfig settings, EntitlementManager entitlementManager, StoreManager context, KioskManagerImpl session, ConnectivityMonitor connectivityMonitor, IssueStorage client, KioskApplication storage, KioskFragmentFactory config, KioskEventBus preferences) {
    return Preconditions.checkNotNull(instance.createPresenter(settings, entitlementManager, context, session, connectivityMonitor, client, storage, config, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
