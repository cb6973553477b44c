package com.raltalor.purple.android.kiosk.purple.entitlement;

import javax.inject.Provider;

public final class EntitlementFragment_MembersInjector {
  private final Provider<de.psdev.a.a_2> busProvider;

  private final Provider<android.arch.lifecycle.t.b_2> viewModelFactoryProvider;

  private final Provider<EntitlementPresenter> presenterProvider;

  public EntitlementFragment_MembersInjector(
      Provider<de.psdev.a.a_2> busProvider,
      Provider<android.arch.lifecycle.t.b_2> viewModelFactoryProvider,
      Provider<EntitlementPresenter> presenterProvider) {
    this.busProvider = busProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.presenterProvider = presenterProvider;
  }

  public static void injectPresenter(
      EntitlementFragment instance, Provider<EntitlementPresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
