/*
 * Holds providers for the dependencies of ManageSubscriptionsFragment and sets its injected field.
 * The constructor only stores the three providers it receives. injectKioskContext writes the
 * package-private mKioskContext directly, so this class must stay in the fragment's package.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class ManageSubscriptionsFragmentMembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> psdevProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<KioskContext> kioskContextProvider;

  public ManageSubscriptionsFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> psdevProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider, Provider<KioskContext> kioskContextProvider) {
    this.psdevProvider = psdevProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.kioskContextProvider = kioskContextProvider;
  }

  /**
   * No null check is made, and the fragment's onStart and onResume dereference this field.
   */
  public static void injectKioskContext(ManageSubscriptionsFragment instance,
      KioskContext kioskContext) {
    instance.mKioskContext = kioskContext;
  }
}
