/*
 * Keeps providers for a menu activity's dependencies and offers static methods that assign three
 * of them, the menu manager, rating manager and navigator, straight into fields of a
 * PurpleAppMenuBaseActivity. The first six constructor parameters match, type for type and in
 * order, the providers taken by PurpleBaseActivityInjector.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppNavigator;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.rating.RatingManager;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class PurpleAppMenuBaseActivityInjector {
  private final Provider<AppStatusManager> statusProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<AppConfig> configManagerProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<ResourceManager> statusHelperProvider;

  private final Provider<KioskContext> kioskContextProvider;

  private final Provider<MenuManager> menuManagerProvider;

  private final Provider<RatingManager> ratingManagerProvider;

  private final Provider<AppNavigator> navigatorProvider;

  /**
   * Only stores the nine providers; none is resolved here, so building the injector triggers no
   * object creation.
   */
  public PurpleAppMenuBaseActivityInjector(Provider<AppStatusManager> statusProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> configManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceManager> statusHelperProvider,
      Provider<KioskContext> kioskContextProvider, Provider<MenuManager> menuManagerProvider,
      Provider<RatingManager> ratingManagerProvider, Provider<AppNavigator> navigatorProvider) {
    this.statusProvider = statusProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.configManagerProvider = configManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.statusHelperProvider = statusHelperProvider;
    this.kioskContextProvider = kioskContextProvider;
    this.menuManagerProvider = menuManagerProvider;
    this.ratingManagerProvider = ratingManagerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static void injectMenuManager(PurpleAppMenuBaseActivity instance,
      MenuManager menuManager) {
    // The field is written directly, so it must stay visible to this package; a null instance
    // throws NullPointerException, and calling again overwrites the earlier value.
    instance.menuManager = menuManager;
  }

  public static void injectRatingManager(PurpleAppMenuBaseActivity instance,
      RatingManager ratingManager) {
    // Same direct assignment as above; the value is stored as given, with no null check.
    instance.ratingManager = ratingManager;
  }

  public static void injectNavigator(PurpleAppMenuBaseActivity instance, AppNavigator navigator) {
    // Assigns the navigator field of the activity; like the other two methods, it resolves no
    // provider and takes the instance ready-made.
    instance.navigator = navigator;
  }
}
