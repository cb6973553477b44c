/*
 * Dagger Factory for PresenterManager. It resolves the Application and the AppConfig, in that
 * order, from their providers on each call and passes both to PurpleModule.provideAppPresenter.
 * The static create() and provideInstance() give the same result to code that holds providers,
 * while providePresenterRegistry() works on ready instances.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.presenter.PresenterManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PresenterRegistryFactory implements Factory {
  private final javax.inject.Provider<Application> applicationProvider;

  private final javax.inject.Provider<AppConfig> configProvider;

  public PresenterRegistryFactory(javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<AppConfig> configProvider) {
    this.applicationProvider = applicationProvider;
    this.configProvider = configProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public PresenterManager provide() {
    return provideInstance(applicationProvider, configProvider);
  }

  public static PresenterManager provideInstance(javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<AppConfig> configProvider) {
    return providePresenterRegistry(applicationProvider.get(), configProvider.get());
  }

  public static PresenterRegistryFactory create(javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<AppConfig> configProvider) {
    return new PresenterRegistryFactory(applicationProvider, configProvider);
  }

  public static PresenterManager providePresenterRegistry(Application application,
      AppConfig config) {
    // Dagger's null check: a null PresenterManager from the module raises a NullPointerException
    // with this message instead of being injected.
    return Preconditions.checkNotNull(PurpleModule.provideAppPresenter(application, config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
