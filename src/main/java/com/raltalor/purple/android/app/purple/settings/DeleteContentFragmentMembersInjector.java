package com.raltalor.purple.android.app.purple.settings;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.purple.ActionUrlHandlerRegistry;

import javax.inject.Provider;

public final class DeleteContentFragmentMembersInjector {
   private final Provider<ActionUrlHandlerRegistry> appProvider;
   private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

   public DeleteContentFragmentMembersInjector(Provider<ActionUrlHandlerRegistry> appProvider, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
      this.appProvider = appProvider;
      this.viewModelFactoryProvider = viewModelFactoryProvider;
   }

   public static void injectViewModelFactory(DeleteContentProgressDialogFragment instance, ViewModelProvider.Factory settingsViewModelFactory) {
      instance.settingsViewModelFactory = settingsViewModelFactory;
   }
}
