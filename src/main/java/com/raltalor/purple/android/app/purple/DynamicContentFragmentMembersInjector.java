/*
 * Holds providers for a DynamicContentFragment's tracking, view model factory and menu
 * dependencies. The static injectMenu sets the menu field that onStart uses.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import javax.inject.Provider;

public final class DynamicContentFragmentMembersInjector {
  private final Provider<TrackingManager> trackerProvider;

  private final Provider<ViewModelFactory> scopeProvider;

  private final Provider<MenuManager> menuProvider;

  public DynamicContentFragmentMembersInjector(Provider<TrackingManager> trackerProvider, Provider<ViewModelFactory> scopeProvider, Provider<MenuManager> menuProvider) {
    this.trackerProvider = trackerProvider;
    this.scopeProvider = scopeProvider;
    this.menuProvider = menuProvider;
  }

  /**
   * Writes the package-private field directly; no provider of this class is read here.
   */
  public static void injectMenu(DynamicContentFragment instance, MenuManager menu) {
    instance.menuController = menu;
  }
}
