/*
 * Supplies MoveContentProgressDialogFragment with its view model factory by writing the
 * settingsViewModelFactory field from a static method; the constructor only stores two providers.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.purple.ViewModelFactory;

import javax.inject.Provider;

public final class MoveContentFragmentMembersInjector {
   private final Provider<ViewModelFactory> appProvider;
   private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

   public MoveContentFragmentMembersInjector(Provider<ViewModelFactory> appProvider, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
      this.appProvider = appProvider;
      this.viewModelFactoryProvider = viewModelFactoryProvider;
   }

   /**
    * A direct field write: it replaces any earlier factory and accepts null, so the last injected
    * value wins.
    */
   public static void injectViewModelFactory(MoveContentProgressDialogFragment instance, ViewModelProvider.Factory settingsViewModelFactory) {
      instance.settingsViewModelFactory = settingsViewModelFactory;
   }
}
