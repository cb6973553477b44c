/*
 * Supplies DeleteContentProgressDialogFragment with its view model factory by writing the
 * settingsViewModelFactory field from a static method; the constructor only stores two providers.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.purple.ViewModelFactory;

import javax.inject.Provider;

public final class DeleteContentFragmentMembersInjector {
   private final Provider<ViewModelFactory> appProvider;
   private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

   public DeleteContentFragmentMembersInjector(Provider<ViewModelFactory> appProvider, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
      this.appProvider = appProvider;
      this.viewModelFactoryProvider = viewModelFactoryProvider;
   }

   /**
    * A plain field write that replaces any earlier factory and stores null as is, so the fragment
    * sees whatever was injected last.
    */
   public static void injectViewModelFactory(DeleteContentProgressDialogFragment instance, ViewModelProvider.Factory settingsViewModelFactory) {
      instance.settingsViewModelFactory = settingsViewModelFactory;
   }
}
