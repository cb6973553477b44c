/*
 * Supplies the KioskModuleProvider that later builds the kiosk module. get() resolves the
 * Application and AppConfig providers in that order, and PurpleModule.provideKioskComponent wraps
 * them in a new KioskModuleLoader. PurpleModule.provideKioskApplication calls createKioskModule on
 * this object, so this binding is needed before a KioskApplication can be produced.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.kiosk.KioskModuleProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskComponentFactory implements Factory {
  private final Provider<Application> applicationProvider;

  private final Provider<AppConfig> configProvider;

  public KioskComponentFactory(
      Provider<Application> applicationProvider, Provider<AppConfig> configProvider) {
    this.applicationProvider = applicationProvider;
    this.configProvider = configProvider;
  }

  @Override
  public KioskModuleProvider get() {
    return provideKioskComponent();
  }

  public static KioskComponentFactory create(
      Provider<Application> applicationProvider, Provider<AppConfig> configProvider) {
    return new KioskComponentFactory(applicationProvider, configProvider);
  }

  public KioskModuleProvider provideKioskComponent() {
    return provideKioskComponent(applicationProvider, configProvider);
  }

  public static KioskModuleProvider provideKioskComponent(
      Provider<Application> applicationProvider, Provider<AppConfig> configProvider) {
    return provideKioskComponent(applicationProvider.get(), configProvider.get());
  }

  /**
   * The module builds a new KioskModuleLoader each time, so two get() calls on this factory give
   * two separate loaders.
   */
  public static KioskModuleProvider provideKioskComponent(
      Application application, AppConfig config) {
    return Preconditions.checkNotNull(
        PurpleModule.provideKioskComponent(application, config),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
