package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SecurePersistentDataService;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PurpleKioskContextInjector implements MembersInjector<PurpleKioskContext> {
  private final Provider<KioskAppConfig> kioskAppConfigProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private final Provider<IssueStorage> kioskSettingsProvider;

  private final Provider<StoreManager> storeManagerProvider;

  private final Provider<KioskManagerImpl> kioskManagerImplProvider;

  private final Provider<PersistentDataService> persistentDataServiceProvider;

  private final Provider<KioskFragmentFactory> kioskFragmentFactoryProvider;

  private final Provider<SecurePersistentDataService> securePersistentDataServiceProvider;

  private final Provider<KioskStore> kioskRepositoryProvider;

  private final Provider<ApiUrlBuilder> apiUrlBuilderProvider;

  private final Provider<AppTracker> appTrackerProvider;

  private final Provider<DownloadState> kioskStorageHelperProvider;

  public PurpleKioskContextInjector(Provider<KioskAppConfig> kioskAppConfigProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<IssueStorage> kioskSettingsProvider,
      Provider<StoreManager> storeManagerProvider, Provider<KioskManagerImpl> kioskManagerImplProvider,
      Provider<PersistentDataService> persistentDataServiceProvider,
      Provider<KioskFragmentFactory> kioskFragmentFactoryProvider,
      Provider<SecurePersistentDataService> securePersistentDataServiceProvider,
      Provider<KioskStore> kioskRepositoryProvider, Provider<ApiUrlBuilder> apiUrlBuilderProvider,
      Provider<AppTracker> appTrackerProvider, Provider<DownloadState> kioskStorageHelperProvider) {
    this.kioskAppConfigProvider = kioskAppConfigProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.kioskSettingsProvider = kioskSettingsProvider;
    this.storeManagerProvider = storeManagerProvider;
    this.kioskManagerImplProvider = kioskManagerImplProvider;
    this.persistentDataServiceProvider = persistentDataServiceProvider;
    this.kioskFragmentFactoryProvider = kioskFragmentFactoryProvider;
    this.securePersistentDataServiceProvider = securePersistentDataServiceProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.apiUrlBuilderProvider = apiUrlBuilderProvider;
    this.appTrackerProvider = appTrackerProvider;
    this.kioskStorageHelperProvider = kioskStorageHelperProvider;
  }

  public static MembersInjector<PurpleKioskContext> create(Provider<KioskAppConfig> kioskAppConfigProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<IssueStorage> kioskSettingsProvider,
      Provider<StoreManager> storeManagerProvider, Provider<KioskManagerImpl> kioskManagerImplProvider,
      Provider<PersistentDataService> persistentDataServiceProvider,
      Provider<KioskFragmentFactory> kioskFragmentFactoryProvider,
      Provider<SecurePersistentDataService> securePersistentDataServiceProvider,
      Provider<KioskStore> kioskRepositoryProvider, Provider<ApiUrlBuilder> apiUrlBuilderProvider,
      Provider<AppTracker> appTrackerProvider, Provider<DownloadState> kioskStorageHelperProvider) {
    return new PurpleKioskContextInjector(kioskAppConfigProvider, entitlementManagerProvider, kioskSettingsProvider,
        storeManagerProvider, kioskManagerImplProvider, persistentDataServiceProvider, kioskFragmentFactoryProvider,
        securePersistentDataServiceProvider, kioskRepositoryProvider, apiUrlBuilderProvider, appTrackerProvider,
        kioskStorageHelperProvider);
  }

  @Override
  public void injectMembers(PurpleKioskContext instance) {
    injectKioskAppConfig(instance, kioskAppConfigProvider.get());
    injectEntitlementManager(instance, entitlementManagerProvider.get());
    injectKioskSettings(instance, kioskSettingsProvider.get());
    injectStoreManager(instance, storeManagerProvider.get());
    injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
    injectPersistentDataServiceProvider(instance, persistentDataServiceProvider);
    injectKioskFragmentFactory(instance, kioskFragmentFactoryProvider.get());
    injectSecurePersistentDataService(instance, securePersistentDataServiceProvider.get());
    injectKioskRepository(instance, kioskRepositoryProvider.get());
    injectApiUrlBuilder(instance, apiUrlBuilderProvider.get());
    injectAppTracker(instance, appTrackerProvider.get());
    injectKioskStorageHelper(instance, kioskStorageHelperProvider.get());
  }

  public static void injectKioskAppConfig(PurpleKioskContext instance, KioskAppConfig kioskAppConfig) {
    instance.kioskAppConfig = kioskAppConfig;
  }

  public static void injectEntitlementManager(PurpleKioskContext instance, EntitlementManager entitlementManager) {
    instance.entitlementManager = entitlementManager;
  }

  public static void injectKioskSettings(PurpleKioskContext instance, IssueStorage kioskSettings) {
    instance.kioskSettings = kioskSettings;
  }

  public static void injectStoreManager(PurpleKioskContext instance, StoreManager storeManager) {
    instance.storeManager = storeManager;
  }

  public static void injectKioskManagerImpl(PurpleKioskContext instance, KioskManagerImpl kioskManagerImpl) {
    instance.kioskManagerImpl = kioskManagerImpl;
  }

  public static void injectPersistentDataServiceProvider(PurpleKioskContext instance,
      Provider<PersistentDataService> persistentDataServiceProvider) {
    instance.persistentDataServiceProvider = persistentDataServiceProvider;
  }

  public static void injectKioskFragmentFactory(PurpleKioskContext instance,
      KioskFragmentFactory kioskFragmentFactory) {
    instance.kioskFragmentFactory = kioskFragmentFactory;
  }

  public static void injectSecurePersistentDataService(PurpleKioskContext instance,
      SecurePersistentDataService securePersistentDataService) {
    instance.securePersistentDataService = securePersistentDataService;
  }

  public static void injectKioskRepository(PurpleKioskContext instance, KioskStore kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }

  public static void injectApiUrlBuilder(PurpleKioskContext instance, ApiUrlBuilder apiUrlBuilder) {
    instance.apiUrlBuilder = apiUrlBuilder;
  }

  public static void injectAppTracker(PurpleKioskContext instance, AppTracker appTracker) {
    instance.appTracker = appTracker;
  }

  public static void injectKioskStorageHelper(PurpleKioskContext instance, DownloadState kioskStorageHelper) {
    instance.kioskStorageHelper = kioskStorageHelper;
  }
}
