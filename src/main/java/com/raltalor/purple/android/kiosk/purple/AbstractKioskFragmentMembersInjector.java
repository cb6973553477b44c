package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

/**
 * Sets the dependencies that every {@link BasePurpleKioskFragment} has (the kiosk component calls these for each
 * kiosk fragment on that base before the fragment's own injector).
 */
public final class AbstractKioskFragmentMembersInjector {

  private AbstractKioskFragmentMembersInjector() {
  }

  public static void injectKioskManagerImpl(BasePurpleKioskFragment instance, KioskManagerImpl kioskManagerImpl) {
    instance.listenerRegistry = kioskManagerImpl;
  }

  public static void injectKioskSettings(BasePurpleKioskFragment instance, IssueStorage kioskSettings) {
    instance.kioskManager = kioskSettings;
  }

  public static void injectAppSettings(BasePurpleKioskFragment instance, SettingsManager appSettings) {
    instance.activityHelper = appSettings;
  }

  public static void injectConnectivityMonitor(BasePurpleKioskFragment instance,
      ConnectivityMonitor connectivityMonitor) {
    instance.connectivityMonitor = connectivityMonitor;
  }

  public static void injectPersistentDataService(BasePurpleKioskFragment instance,
      PersistentDataService persistentDataService) {
    instance.preferences = persistentDataService;
  }

  public static void injectAppState(BasePurpleKioskFragment instance, AppComponent appState) {
    instance.sessionStore = appState;
  }

  public static void injectMenuManager(BasePurpleKioskFragment instance, MenuManager menuManager) {
    instance.menuProvider = menuManager;
  }

  public static void injectActionUrlManager(BasePurpleKioskFragment instance, ActionUrlManager actionUrlManager) {
    instance.actionUrlManager = actionUrlManager;
  }

  public static void injectStoreManager(BasePurpleKioskFragment instance, StoreManager storeManager) {
    instance.kioskHelper = storeManager;
  }

  public static void injectKioskAppConfig(BasePurpleKioskFragment instance, KioskAppConfig kioskAppConfig) {
    instance.configProvider = kioskAppConfig;
  }

  public static void injectEntitlementManager(BasePurpleKioskFragment instance,
      EntitlementManager entitlementManager) {
    instance.entitlementManager = entitlementManager;
  }

  public static void injectMetadataManager(BasePurpleKioskFragment instance, MetadataManager metadataManager) {
    instance.appFeatures = metadataManager;
  }
}
