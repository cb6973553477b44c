/*
 * Builds KioskFragmentViewModel instances for dependency injection by drawing one dependency from
 * each of five providers and passing them to the view model constructor. get(), createViewModel()
 * and the static provideViewModel form one chain, so each get() call builds a new view model and
 * asks every provider again. The static create() builds the factory itself from the same five
 * providers.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.StoreManager;

import dagger.internal.Factory;

public final class KioskFragmentViewModelFactory implements Factory {
   /**
    * The five provider fields are set once in the constructor and are passed on in this same order
    * as the view model's constructor arguments.
    */
   private final javax.inject.Provider<KioskManagerImpl> syncControllerProvider;
   private final javax.inject.Provider<IssueStorage> connectionCheckerProvider;
   private final javax.inject.Provider<StoreManager> purchaseControllerProvider;
   private final javax.inject.Provider<KioskAppConfig> settingsProvider;
   private final javax.inject.Provider<PersistentDataService> resourceHelperProvider;

   /**
    * Returns Object because the class implements the raw Factory type, so callers must cast the
    * result to KioskFragmentViewModel.
    */
   @Override
   public Object get() {
      return this.createViewModel();
   }

   public KioskFragmentViewModelFactory(javax.inject.Provider<KioskManagerImpl> syncControllerProvider, javax.inject.Provider<IssueStorage> connectionCheckerProvider, javax.inject.Provider<StoreManager> purchaseControllerProvider, javax.inject.Provider<KioskAppConfig> settingsProvider, javax.inject.Provider<PersistentDataService> resourceHelperProvider) {
      this.syncControllerProvider = syncControllerProvider;
      this.connectionCheckerProvider = connectionCheckerProvider;
      this.purchaseControllerProvider = purchaseControllerProvider;
      this.settingsProvider = settingsProvider;
      this.resourceHelperProvider = resourceHelperProvider;
   }

   public KioskFragmentViewModel createViewModel() {
      return provideViewModel(this.syncControllerProvider, this.connectionCheckerProvider, this.purchaseControllerProvider, this.settingsProvider, this.resourceHelperProvider);
   }

   /**
    * Calls each provider's get() exactly once, from left to right. If a provider creates new
    * objects, each view model receives fresh ones. Reordering these arguments would change which
    * dependency fills which constructor slot.
    */
   public static KioskFragmentViewModel provideViewModel(javax.inject.Provider<KioskManagerImpl> syncControllerProvider, javax.inject.Provider<IssueStorage> connectionCheckerProvider, javax.inject.Provider<StoreManager> purchaseControllerProvider, javax.inject.Provider<KioskAppConfig> settingsProvider, javax.inject.Provider<PersistentDataService> resourceHelperProvider) {
      return new KioskFragmentViewModel(syncControllerProvider.get(), connectionCheckerProvider.get(), purchaseControllerProvider.get(), settingsProvider.get(), resourceHelperProvider.get());
   }

   public static KioskFragmentViewModelFactory create(javax.inject.Provider<KioskManagerImpl> syncControllerProvider, javax.inject.Provider<IssueStorage> connectionCheckerProvider, javax.inject.Provider<StoreManager> purchaseControllerProvider, javax.inject.Provider<KioskAppConfig> settingsProvider, javax.inject.Provider<PersistentDataService> resourceHelperProvider) {
      return new KioskFragmentViewModelFactory(syncControllerProvider, connectionCheckerProvider, purchaseControllerProvider, settingsProvider, resourceHelperProvider);
   }
}
