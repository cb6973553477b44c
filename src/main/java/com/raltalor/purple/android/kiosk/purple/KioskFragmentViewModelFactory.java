package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.StoreManager;

import dagger.a.d;

public final class KioskFragmentViewModelFactory implements d {
   private final javax.a.a_2<KioskManagerImpl> syncControllerProvider;
   private final javax.a.a_2<IssueStorage> connectionCheckerProvider;
   private final javax.a.a_2<StoreManager> purchaseControllerProvider;
   private final javax.a.a_2<KioskAppConfig> settingsProvider;
   private final javax.a.a_2<PersistentDataService> resourceHelperProvider;

   @Override
   public Object get() {
      return this.createViewModel();
   }

   public KioskFragmentViewModelFactory(javax.a.a_2<KioskManagerImpl> syncControllerProvider, javax.a.a_2<IssueStorage> connectionCheckerProvider, javax.a.a_2<StoreManager> purchaseControllerProvider, javax.a.a_2<KioskAppConfig> settingsProvider, javax.a.a_2<PersistentDataService> resourceHelperProvider) {
      this.syncControllerProvider = syncControllerProvider;
      this.connectionCheckerProvider = connectionCheckerProvider;
      this.purchaseControllerProvider = purchaseControllerProvider;
      this.settingsProvider = settingsProvider;
      this.resourceHelperProvider = resourceHelperProvider;
   }

   public KioskFragmentViewModel createViewModel() {
      return provideViewModel(this.syncControllerProvider, this.connectionCheckerProvider, this.purchaseControllerProvider, this.settingsProvider, this.resourceHelperProvider);
   }

   public static KioskFragmentViewModel provideViewModel(javax.a.a_2<KioskManagerImpl> syncControllerProvider, javax.a.a_2<IssueStorage> connectionCheckerProvider, javax.a.a_2<StoreManager> purchaseControllerProvider, javax.a.a_2<KioskAppConfig> settingsProvider, javax.a.a_2<PersistentDataService> resourceHelperProvider) {
      return new KioskFragmentViewModel(syncControllerProvider.get(), connectionCheckerProvider.get(), purchaseControllerProvider.get(), settingsProvider.get(), resourceHelperProvider.get());
   }

   public static KioskFragmentViewModelFactory create(javax.a.a_2<KioskManagerImpl> syncControllerProvider, javax.a.a_2<IssueStorage> connectionCheckerProvider, javax.a.a_2<StoreManager> purchaseControllerProvider, javax.a.a_2<KioskAppConfig> settingsProvider, javax.a.a_2<PersistentDataService> resourceHelperProvider) {
      return new KioskFragmentViewModelFactory(syncControllerProvider, connectionCheckerProvider, purchaseControllerProvider, settingsProvider, resourceHelperProvider);
   }
}
