package com.raltalor.purple.android.app.purple;

import javax.inject.Provider;

public final class BaseDialogFragmentInjector {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public BaseDialogFragmentInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public void injectMembers(AppBaseDialogFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(AppBaseDialogFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
