/*
 * Holds providers for an event bus, a view-model factory and the presenter. It assigns the
 * presenter provider to a fragment's package-private field.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import javax.inject.Provider;

public final class EntitlementFragment_MembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> busProvider;

  private final Provider<android.arch.lifecycle.ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<EntitlementPresenter> presenterProvider;

  public EntitlementFragment_MembersInjector(
      Provider<de.psdev.asyncotto.EventBus> busProvider,
      Provider<android.arch.lifecycle.ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<EntitlementPresenter> presenterProvider) {
    this.busProvider = busProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static, so it sets the field directly on the given instance; busProvider and
   * viewModelFactoryProvider are not used here.
   */
  public static void injectPresenter(
      EntitlementFragment instance, Provider<EntitlementPresenter> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
