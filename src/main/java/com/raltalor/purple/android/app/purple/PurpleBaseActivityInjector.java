/*
 * Holds providers for a base activity's six dependencies and offers static methods that write
 * resolved values straight into fields of a PurpleBaseActivity. Several field names differ from
 * the method names, so a change to a field must be traced through the assignment, not the method
 * name.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class PurpleBaseActivityInjector {
  private final Provider<AppStatusManager> statusProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<AppConfig> configManagerProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<ResourceManager> statusHelperProvider;

  private final Provider<KioskContext> kioskContextProvider;

  /**
   * Only stores the six providers; none is resolved at construction.
   */
  public PurpleBaseActivityInjector(Provider<AppStatusManager> statusProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> configManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceManager> statusHelperProvider,
      Provider<KioskContext> kioskContextProvider) {
    this.statusProvider = statusProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.configManagerProvider = configManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.statusHelperProvider = statusHelperProvider;
    this.kioskContextProvider = kioskContextProvider;
  }

  public static void injectStatusManager(PurpleBaseActivity instance,
      AppStatusManager appStatusChecker) {
    // injectStatusManager writes the AppStatusManager into the field appStatusChecker.
    instance.appStatusChecker = appStatusChecker;
  }

  public static void injectActionUrlManager(PurpleBaseActivity instance,
      ActionUrlManager actionUrlManager) {
    // Assigns the ActionUrlManager to the field of the same name.
    instance.actionUrlManager = actionUrlManager;
  }

  public static void injectAppConfigurationManager(PurpleBaseActivity instance,
      AppConfig appConfig) {
    // injectAppConfigurationManager writes the field appConfig.
    instance.appConfig = appConfig;
  }

  public static void injectTrackingManager(PurpleBaseActivity instance, TrackingManager tracker) {
    // injectTrackingManager writes the field tracker.
    instance.tracker = tracker;
  }

  public static void injectStatusHelper(PurpleBaseActivity instance,
      ResourceManager appStatusStore) {
    // injectStatusHelper writes the ResourceManager into the field appStatusStore.
    instance.appStatusStore = appStatusStore;
  }

  public static void injectKioskContext(PurpleBaseActivity instance, KioskApplication kioskManager) {
    // injectKioskContext takes a KioskApplication and writes it to the field kioskManager.
    instance.kioskManager = kioskManager;
  }
}
