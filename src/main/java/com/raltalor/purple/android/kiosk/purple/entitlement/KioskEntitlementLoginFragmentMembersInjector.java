package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.app.menu.MenuManager;

import javax.inject.Provider;

public final class KioskEntitlementLoginFragmentMembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> busProvider;

  private final Provider<android.arch.lifecycle.ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<EntitlementLoginPresenter> entitlementLoginPresenterProvider;

  private final Provider<MenuManager> menuManagerProvider;

  public KioskEntitlementLoginFragmentMembersInjector(
      Provider<de.psdev.asyncotto.EventBus> busProvider,
      Provider<android.arch.lifecycle.ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<EntitlementLoginPresenter> entitlementLoginPresenterProvider,
      Provider<MenuManager> menuManagerProvider) {
    this.busProvider = busProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.entitlementLoginPresenterProvider = entitlementLoginPresenterProvider;
    this.menuManagerProvider = menuManagerProvider;
  }

  public static void injectEntitlementLoginPresenterProvider(
      KioskEntitlementLoginFragment instance, Provider<EntitlementLoginPresenter> entitlementLoginPresenterProvider) {
    instance.entitlementLoginPresenterProvider = entitlementLoginPresenterProvider;
  }

  public static void injectMenuManager(KioskEntitlementLoginFragment instance, MenuManager menuManager) {
    instance.menuManager = menuManager;
  }
}
