/*
 * Sets dependencies on a BookmarksFragment from outside it. The constructor only keeps five
 * providers, while each static inject method writes one dependency straight into a field of the
 * fragment passed in. Those fields must be visible to this package for the assignments to compile.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;

import javax.inject.Provider;

public final class BookmarkFragmentMembersInjector {
  private final Provider<TrackingManager> trackingProvider;
  private final Provider<ViewModelFactory> actionUrlHandlerRegistryProvider;
  private final Provider<AppMenuManager> menuProvider;
  private final Provider<SharingManager> storytellingProvider;
  private final Provider<AppConfig2> configProvider;

  /**
   * Stores the providers without calling them, so no dependency is created at construction time.
   */
  public BookmarkFragmentMembersInjector(
      Provider<TrackingManager> trackingProvider,
      Provider<ViewModelFactory> actionUrlHandlerRegistryProvider,
      Provider<AppMenuManager> menuProvider,
      Provider<SharingManager> storytellingProvider,
      Provider<AppConfig2> configProvider) {
    this.trackingProvider = trackingProvider;
    this.actionUrlHandlerRegistryProvider = actionUrlHandlerRegistryProvider;
    this.menuProvider = menuProvider;
    this.storytellingProvider = storytellingProvider;
    this.configProvider = configProvider;
  }

  /**
   * Each inject method assigns directly with no null check, so passing null leaves the fragment
   * field null.
   */
  public static void injectMenu(BookmarksFragment instance, AppMenuManager menu) {
    instance.appMenuManager = menu;
  }

  public static void injectStorytelling(BookmarksFragment instance, SharingManager storytelling) {
    instance.sharingManager = storytelling;
  }

  public static void injectConfig(BookmarksFragment instance, AppConfig2 config) {
    instance.configurationManager = config;
  }
}
