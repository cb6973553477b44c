/*
 * Yields the BookmarkManager that the kiosk application returns from getMenuAction, routed through
 * PurpleKioskModule.provideAppEventHandler. The KioskApplication is fetched from the provider on
 * each get, and the result is checked for null before it is returned.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppEventHandlerFactory implements Factory {
  private final Provider<KioskApplication> appEventHandlerProvider;

  public AppEventHandlerFactory(Provider<KioskApplication> appEventHandlerProvider) {
    this.appEventHandlerProvider = appEventHandlerProvider;
  }

  @Override
  public BookmarkManager get() {
    return provideInstance(appEventHandlerProvider);
  }

  public static BookmarkManager provideInstance(Provider<KioskApplication> appEventHandlerProvider) {
    return provideAppEventHandler(appEventHandlerProvider.get());
  }

  public static AppEventHandlerFactory create(Provider<KioskApplication> appEventHandlerProvider) {
    return new AppEventHandlerFactory(appEventHandlerProvider);
  }

  public static BookmarkManager provideAppEventHandler(KioskApplication app) {
    // No new manager is built here; a missing one from the application becomes a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(PurpleKioskModule.provideAppEventHandler(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
