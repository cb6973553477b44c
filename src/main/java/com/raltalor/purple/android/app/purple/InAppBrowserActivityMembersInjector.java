/*
 * Holds providers for seven InAppBrowserActivity dependencies and offers one static setter, which
 * assigns an ActionUrlDelegate to the activity's helper field.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskManager;

import javax.inject.Provider;

public final class InAppBrowserActivityMembersInjector {
  private final Provider<AppStatusManager> statusProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<AppConfig> configProvider;

  private final Provider<TrackingManager> trackerProvider;

  private final Provider<ResourceManager> appStatusProvider;

  private final Provider<KioskManager> kioskProvider;

  private final Provider<ActionUrlDelegate> appProvider;

  /**
   * Stores the providers without resolving any; nothing here calls get().
   */
  public InAppBrowserActivityMembersInjector(Provider<AppStatusManager> statusProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> configProvider,
      Provider<TrackingManager> trackerProvider, Provider<ResourceManager> appStatusProvider,
      Provider<KioskManager> kioskProvider, Provider<ActionUrlDelegate> appProvider) {
    this.statusProvider = statusProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.configProvider = configProvider;
    this.trackerProvider = trackerProvider;
    this.appStatusProvider = appStatusProvider;
    this.kioskProvider = kioskProvider;
    this.appProvider = appProvider;
  }

  /**
   * Assigns the delegate to the package-private helper field directly; none of the stored
   * providers take part.
   */
  public static void injectAppStatus(InAppBrowserActivity instance,
      ActionUrlDelegate delegate) {
    instance.helper = delegate;
  }
}
