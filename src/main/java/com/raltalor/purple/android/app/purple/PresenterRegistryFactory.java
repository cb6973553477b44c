package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.presenter.PresenterManager;

import dagger.a.d;
import dagger.a.g;

public final class PresenterRegistryFactory implements d {
  private final javax.a.a_2<Application> applicationProvider;

  private final javax.a.a_2<AppConfig> configProvider;

  public PresenterRegistryFactory(javax.a.a_2<Application> applicationProvider,
      javax.a.a_2<AppConfig> configProvider) {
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

  public static PresenterManager provideInstance(javax.a.a_2<Application> applicationProvider,
      javax.a.a_2<AppConfig> configProvider) {
    return providePresenterRegistry(applicationProvider.get(), configProvider.get());
  }

  public static PresenterRegistryFactory create(javax.a.a_2<Application> applicationProvider,
      javax.a.a_2<AppConfig> configProvider) {
    return new PresenterRegistryFactory(applicationProvider, configProvider);
  }

  public static PresenterManager providePresenterRegistry(Application application,
      AppConfig config) {
    return g.a(PurpleModule.providePresenter(application, config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
