/*
 * Exposes the PurpleAppMenuManager from its provider as the MenuManager binding.
 * PurpleModule.provideMenu returns the object it is given, so this factory adds only the provider
 * lookup and a null check.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MenuFactory implements Factory {
  private final Provider<PurpleAppMenuManager> menuProvider;

  public MenuFactory(Provider<PurpleAppMenuManager> menuProvider) {
    this.menuProvider = menuProvider;
  }

  @Override
  public MenuManager get() {
    return provideMenu();
  }

  public static MenuFactory create(
      Provider<PurpleAppMenuManager> menuProvider) {
    return new MenuFactory(menuProvider);
  }

  public MenuManager provideMenu() {
    return provideMenu(menuProvider);
  }

  public static MenuManager provideMenu(
      Provider<PurpleAppMenuManager> menuProvider) {
    return provideMenu(menuProvider.get());
  }

  /**
   * A null PurpleAppMenuManager becomes a NullPointerException here rather than reaching a
   * MenuManager consumer.
   */
  public static MenuManager provideMenu(PurpleAppMenuManager menu) {
    return Preconditions.checkNotNull(
        PurpleModule.provideMenu(menu),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
