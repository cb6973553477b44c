/*
 * Yields the MenuManager the kiosk application returns from getMenu, via
 * PurpleKioskModule.provideMenuController. The KioskApplication is pulled from its provider on
 * each get, and the manager is null-checked before use.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MenuControllerFactory implements Factory {
  private final Provider<KioskApplication> menuControllerProvider;

  public MenuControllerFactory(Provider<KioskApplication> menuControllerProvider) {
    this.menuControllerProvider = menuControllerProvider;
  }

  @Override
  public MenuManager get() {
    return provideInstance(menuControllerProvider);
  }

  public static MenuManager provideInstance(Provider<KioskApplication> menuControllerProvider) {
    return provideMenuController(menuControllerProvider.get());
  }

  public static MenuControllerFactory create(Provider<KioskApplication> menuControllerProvider) {
    return new MenuControllerFactory(menuControllerProvider);
  }

  public static MenuManager provideMenuController(KioskApplication app) {
    // Reads the existing manager rather than creating one; a null raises NullPointerException with
    // this message at lookup time.
    return Preconditions.checkNotNull(PurpleKioskModule.provideMenuController(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
