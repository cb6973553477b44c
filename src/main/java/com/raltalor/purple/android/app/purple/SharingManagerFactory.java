package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharingManagerFactory implements Factory<SharingManager> {
  private final Provider<AppConfig2> appConfigProvider;

  private final Provider<KioskManager> kioskManagerProvider;

  public SharingManagerFactory(Provider<AppConfig2> appConfigProvider, Provider<KioskManager> kioskManagerProvider) {
    this.appConfigProvider = appConfigProvider;
    this.kioskManagerProvider = kioskManagerProvider;
  }

  @Override
  public SharingManager get() {
    return provideInstance(appConfigProvider, kioskManagerProvider);
  }

  public static SharingManager provideInstance(Provider<AppConfig2> appConfigProvider, Provider<KioskManager> kioskManagerProvider) {
    return proxyProvide(appConfigProvider.get(), kioskManagerProvider.get());
  }

  public static SharingManagerFactory create(Provider<AppConfig2> appConfigProvider, Provider<KioskManager> kioskManagerProvider) {
    return new SharingManagerFactory(appConfigProvider, kioskManagerProvider);
  }

  public static SharingManager proxyProvide(AppConfig2 appConfig, KioskManager kioskManager) {
    return Preconditions.checkNotNull(
        PurpleModule.provideSharingManager(appConfig, kioskManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
