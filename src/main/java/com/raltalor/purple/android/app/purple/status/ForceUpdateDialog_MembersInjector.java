package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForceUpdateDialog_MembersInjector implements MembersInjector<ForceUpdateDialog> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppStatusManager> statusManagerProvider;

  private final Provider<AppConfig> appConfigProvider;

  public ForceUpdateDialog_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppStatusManager> statusManagerProvider, Provider<AppConfig> appConfigProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.statusManagerProvider = statusManagerProvider;
    this.appConfigProvider = appConfigProvider;
  }

  public static MembersInjector<ForceUpdateDialog> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppStatusManager> statusManagerProvider, Provider<AppConfig> appConfigProvider) {
    return new ForceUpdateDialog_MembersInjector(viewModelFactoryProvider, statusManagerProvider,
        appConfigProvider);
  }

  @Override
  public void injectMembers(ForceUpdateDialog instance) {
    instance.setViewModelFactory(viewModelFactoryProvider.get());
    injectStatusManager(instance, statusManagerProvider.get());
    injectAppConfig(instance, appConfigProvider.get());
  }

  public static void injectStatusManager(ForceUpdateDialog instance, AppStatusManager statusManager) {
    instance.statusManager = statusManager;
  }

  public static void injectAppConfig(ForceUpdateDialog instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }
}
