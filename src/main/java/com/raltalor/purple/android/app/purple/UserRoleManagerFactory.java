/*
 * Creates UserRoleManager instances for Dagger: get pulls the preference service and menu manager
 * from their providers and builds a new manager on every call, so no instance is cached here.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class UserRoleManagerFactory implements Factory {
  private final Provider<PersistentDataService> preferencesProvider;

  private final Provider<MenuManager> menuProvider;

  public UserRoleManagerFactory(
      Provider<PersistentDataService> preferencesProvider,
      Provider<MenuManager> menuProvider) {
    this.preferencesProvider = preferencesProvider;
    this.menuProvider = menuProvider;
  }

  @Override
  public UserRoleManager get() {
    return provideInstance(preferencesProvider, menuProvider);
  }

  public static UserRoleManager provideInstance(
      Provider<PersistentDataService> preferencesProvider,
      Provider<MenuManager> menuProvider) {
    // Each call constructs a new manager, which restores roles from preferences and registers
    // another filter with the menu manager.
    return new UserRoleManager(preferencesProvider.get(), menuProvider.get());
  }

  public static UserRoleManagerFactory create(
      Provider<PersistentDataService> preferencesProvider,
      Provider<MenuManager> menuProvider) {
    return new UserRoleManagerFactory(preferencesProvider, menuProvider);
  }
}
