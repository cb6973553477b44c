/*
 * Fills the dependency fields of a BasePurpleKioskFragment. Each of the twelve static inject
 * methods assigns one object to one fragment field. The target field name often differs from the
 * parameter name, so a kiosk controller lands in kioskManager and an app router in appFeatures.
 * The constructor only records a provider for each of those twelve dependencies. The fields are
 * written directly, so they must stay accessible from this package, and nothing here checks the
 * values for null.
 */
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

import javax.inject.Provider;

public final class PurpleKioskFragmentInjector {

  /**
   * Providers are held in the same order as the constructor parameters and the inject methods
   * below.
   */
  private final Provider<KioskManagerImpl> kioskManagerProvider;

  private final Provider<IssueStorage> kioskControllerProvider;

  private final Provider<SettingsManager> appStateProvider;

  private final Provider<ConnectivityMonitor> connectivityCheckerProvider;

  private final Provider<PersistentDataService> preferenceStoreProvider;

  private final Provider<AppComponent> appSessionProvider;

  private final Provider<MenuManager> menuControllerProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<StoreManager> kioskPresenterProvider;

  private final Provider<KioskAppConfig> purpleConfigProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private final Provider<MetadataManager> appRouterProvider;

  /**
   * Keeps each provider unresolved; the constructor calls none of them, so no dependency is
   * created here.
   */
  public PurpleKioskFragmentInjector(Provider<KioskManagerImpl> kioskManagerProvider, Provider<IssueStorage> kioskControllerProvider,
      Provider<SettingsManager> appStateProvider, Provider<ConnectivityMonitor> connectivityCheckerProvider,
      Provider<PersistentDataService> preferenceStoreProvider, Provider<AppComponent> appSessionProvider,
      Provider<MenuManager> menuControllerProvider, Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<StoreManager> kioskPresenterProvider, Provider<KioskAppConfig> purpleConfigProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<MetadataManager> appRouterProvider) {
    this.kioskManagerProvider = kioskManagerProvider;
    this.kioskControllerProvider = kioskControllerProvider;
    this.appStateProvider = appStateProvider;
    this.connectivityCheckerProvider = connectivityCheckerProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.appSessionProvider = appSessionProvider;
    this.menuControllerProvider = menuControllerProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.kioskPresenterProvider = kioskPresenterProvider;
    this.purpleConfigProvider = purpleConfigProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.appRouterProvider = appRouterProvider;
  }

  /**
   * The KioskManagerImpl goes into listenerRegistry, not a field named after the manager.
   */
  public static void injectKioskManager(BasePurpleKioskFragment fragment, KioskManagerImpl kioskManager) {
    fragment.listenerRegistry = kioskManager;
  }

  /**
   * IssueStorage is stored in the fragment's kioskManager field.
   */
  public static void injectKioskController(BasePurpleKioskFragment fragment, IssueStorage kioskController) {
    fragment.kioskManager = kioskController;
  }

  /**
   * The SettingsManager is assigned to activityHelper.
   */
  public static void injectAppState(BasePurpleKioskFragment fragment, SettingsManager appState) {
    fragment.activityHelper = appState;
  }

  /**
   * Each inject method overwrites its field unconditionally, so calling one twice keeps only the
   * last value.
   */
  public static void injectConnectivityChecker(BasePurpleKioskFragment fragment, ConnectivityMonitor connectivityChecker) {
    fragment.connectivityMonitor = connectivityChecker;
  }

  /**
   * The PersistentDataService becomes the fragment's preferences.
   */
  public static void injectPreferenceStore(BasePurpleKioskFragment fragment, PersistentDataService preferenceStore) {
    fragment.preferences = preferenceStore;
  }

  /**
   * The AppComponent is placed in sessionStore.
   */
  public static void injectAppSession(BasePurpleKioskFragment fragment, AppComponent appSession) {
    fragment.sessionStore = appSession;
  }

  /**
   * MenuManager lands in menuProvider.
   */
  public static void injectMenuController(BasePurpleKioskFragment fragment, MenuManager menuController) {
    fragment.menuProvider = menuController;
  }

  public static void injectActionUrlManager(BasePurpleKioskFragment fragment, ActionUrlManager actionUrlManager) {
    fragment.actionUrlManager = actionUrlManager;
  }

  /**
   * The StoreManager goes to kioskHelper.
   */
  public static void injectKioskPresenter(BasePurpleKioskFragment fragment, StoreManager kioskPresenter) {
    fragment.kioskHelper = kioskPresenter;
  }

  /**
   * KioskAppConfig is kept in configProvider.
   */
  public static void injectPurpleConfig(BasePurpleKioskFragment fragment, KioskAppConfig purpleConfig) {
    fragment.configProvider = purpleConfig;
  }

  public static void injectEntitlementManager(BasePurpleKioskFragment fragment, EntitlementManager entitlementManager) {
    fragment.entitlementManager = entitlementManager;
  }

  /**
   * The MetadataManager is written to appFeatures.
   */
  public static void injectAppRouter(BasePurpleKioskFragment fragment, MetadataManager appRouter) {
    fragment.appFeatures = appRouter;
  }
}
