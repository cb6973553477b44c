/*
 * Builds DeleteContentProgressDialogViewModel instances for Dagger, taking the ContentManager from
 * its provider only when a view model is made.
 */
package com.raltalor.purple.android.app.purple.settings;

import com.raltalor.purple.android.content.ContentManager;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class DeleteContentProgressDialogViewModelFactory implements Factory {
   private final Provider<ContentManager> contentManagerProvider;

   public DeleteContentProgressDialogViewModelFactory(Provider<ContentManager> contentManagerProvider) {
      this.contentManagerProvider = contentManagerProvider;
   }

   /**
    * Each call asks the provider again and returns a new view model, so two calls give two
    * separate instances unless the provider itself reuses one ContentManager.
    */
   public DeleteContentProgressDialogViewModel create() {
      return newInstance(this.contentManagerProvider);
   }

   public static DeleteContentProgressDialogViewModel newInstance(Provider<ContentManager> contentManagerProvider) {
      return new DeleteContentProgressDialogViewModel(contentManagerProvider.get());
   }

   public static DeleteContentProgressDialogViewModelFactory create(Provider<ContentManager> contentManagerProvider) {
      return new DeleteContentProgressDialogViewModelFactory(contentManagerProvider);
   }

   /**
    * Dagger's Factory entry point, which just delegates to create().
    */
   @Override
   public Object get() {
      return this.create();
   }
}
