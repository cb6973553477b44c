package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HtmlEntitlementLoginFragmentMembersInjector implements MembersInjector<HtmlEntitlementLoginFragment> {
  private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<MenuManager> menuManagerProvider;

  private final Provider<KioskApplication> kioskContextProvider;

  public HtmlEntitlementLoginFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider, Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<MenuManager> menuManagerProvider, Provider<KioskApplication> kioskContextProvider) {
    this.eventBusProvider = eventBusProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.menuManagerProvider = menuManagerProvider;
    this.kioskContextProvider = kioskContextProvider;
  }

  public static MembersInjector<HtmlEntitlementLoginFragment> create(
      Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider, Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<MenuManager> menuManagerProvider, Provider<KioskApplication> kioskContextProvider) {
    return new HtmlEntitlementLoginFragmentMembersInjector(eventBusProvider, viewModelFactoryProvider,
        actionUrlManagerProvider, menuManagerProvider, kioskContextProvider);
  }

  @Override
  public void injectMembers(HtmlEntitlementLoginFragment instance) {
    com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
    com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectActionUrlManager(instance, actionUrlManagerProvider.get());
    injectMenuManager(instance, menuManagerProvider.get());
    injectKioskContext(instance, kioskContextProvider.get());
  }

  public static void injectActionUrlManager(HtmlEntitlementLoginFragment instance, ActionUrlManager actionUrlManager) {
    instance.actionUrlManager = actionUrlManager;
  }

  public static void injectMenuManager(HtmlEntitlementLoginFragment instance, MenuManager menuManager) {
    instance.menuManager = menuManager;
  }

  public static void injectKioskContext(HtmlEntitlementLoginFragment instance, KioskApplication kioskContext) {
    instance.kioskContext = kioskContext;
  }
}
