package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class ManageSubscriptionsFragmentMembersInjector {
  private final Provider<de.psdev.a.a_2> psdevProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<KioskContext> kioskContextProvider;

  public ManageSubscriptionsFragmentMembersInjector(Provider<de.psdev.a.a_2> psdevProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider, Provider<KioskContext> kioskContextProvider) {
    this.psdevProvider = psdevProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.kioskContextProvider = kioskContextProvider;
  }

  public static void injectKioskContext(ManageSubscriptionsFragment instance,
      KioskContext kioskContext) {
    instance.mKioskContext = kioskContext;
  }
}
