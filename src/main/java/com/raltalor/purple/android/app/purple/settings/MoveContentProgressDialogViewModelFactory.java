/*
 * Builds MoveContentProgressDialogViewModel instances for Dagger from ContentManager and
 * KioskManager providers, resolving both only when a view model is made.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskManager;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class MoveContentProgressDialogViewModelFactory implements Factory {
   private final Provider<ContentManager> contentManagerProvider;
   private final Provider<KioskManager> kioskManagerProvider;

   public MoveContentProgressDialogViewModelFactory(Provider<ContentManager> contentManagerProvider, Provider<KioskManager> kioskManagerProvider) {
      this.contentManagerProvider = contentManagerProvider;
      this.kioskManagerProvider = kioskManagerProvider;
   }

   /**
    * Every call resolves both providers again and constructs a fresh view model; no instance is
    * cached here.
    */
   public MoveContentProgressDialogViewModel create() {
      return newInstance(this.contentManagerProvider, this.kioskManagerProvider);
   }

   /**
    * Calls get() on each provider in argument order, content manager first, and passes both
    * results to the constructor.
    */
   public static MoveContentProgressDialogViewModel newInstance(Provider<ContentManager> contentManagerProvider, Provider<KioskManager> kioskManagerProvider) {
      return new MoveContentProgressDialogViewModel(contentManagerProvider.get(), kioskManagerProvider.get());
   }

   /**
    * A static creation path that only wraps the two providers; nothing is resolved yet.
    */
   public static MoveContentProgressDialogViewModelFactory create(Provider<ContentManager> contentManagerProvider, Provider<KioskManager> kioskManagerProvider) {
      return new MoveContentProgressDialogViewModelFactory(contentManagerProvider, kioskManagerProvider);
   }

   @Override
   public Object get() {
      return this.create();
   }
}
