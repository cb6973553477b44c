/*
 * Holds providers for the dependencies of HtmlManageSubscriptionsFragment and offers static
 * setters that write its public injected fields. The constructor only stores the six providers it
 * receives. The four static inject methods each write one field directly, without checks, so a
 * null argument leaves that field null, and the fragment's onViewCreated and onStart would then
 * fail when they use it. Only kioskContext, appMenuManager, metadataManager and
 * connectivityService are set here.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class HtmlManageSubscriptionsFragmentMembersInjector {
  /**
   * The event bus and view model factory providers are stored together with those for the
   * fragment's own fields.
   */
  private final Provider<de.psdev.asyncotto.EventBus> psdevProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<MenuManager> appMenuManagerProvider;

  private final Provider<KioskContext> kioskContextProvider;

  private final Provider<MetadataManager> metadataManagerProvider;

  private final Provider<ConnectivityService> connectivityServiceProvider;

  public HtmlManageSubscriptionsFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> psdevProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider, Provider<MenuManager> appMenuManagerProvider,
      Provider<KioskContext> kioskContextProvider, Provider<MetadataManager> metadataManagerProvider,
      Provider<ConnectivityService> connectivityServiceProvider) {
    this.psdevProvider = psdevProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appMenuManagerProvider = appMenuManagerProvider;
    this.kioskContextProvider = kioskContextProvider;
    this.metadataManagerProvider = metadataManagerProvider;
    this.connectivityServiceProvider = connectivityServiceProvider;
  }

  /**
   * Sets the field that onStart uses to remove the subscriptions menu entry.
   */
  public static void injectMenuManager(HtmlManageSubscriptionsFragment instance,
      MenuManager appMenuManager) {
    instance.appMenuManager = appMenuManager;
  }

  /**
   * Sets the context that onViewCreated casts to KioskApplication, so the value passed here must
   * be of that type.
   */
  public static void injectKioskContext(HtmlManageSubscriptionsFragment instance,
      KioskContext kioskContext) {
    instance.kioskContext = kioskContext;
  }

  public static void injectMetadataManager(HtmlManageSubscriptionsFragment instance,
      MetadataManager metadataManager) {
    instance.metadataManager = metadataManager;
  }

  public static void injectConnectivityService(HtmlManageSubscriptionsFragment instance,
      ConnectivityService connectivityService) {
    instance.connectivityService = connectivityService;
  }
}
