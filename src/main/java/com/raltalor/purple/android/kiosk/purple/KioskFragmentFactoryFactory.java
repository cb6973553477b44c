package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskFragmentFactoryFactory implements Factory<KioskFragmentFactory> {
  private final KioskFragmentFactoryModule module;

  private final Provider<KioskAppConfig> kioskAppConfigProvider;

  public KioskFragmentFactoryFactory(KioskFragmentFactoryModule module, Provider<KioskAppConfig> kioskAppConfigProvider) {
    this.module = module;
    this.kioskAppConfigProvider = kioskAppConfigProvider;
  }

  @Override
  public KioskFragmentFactory get() {
    return provideKioskFragmentFactory(module, kioskAppConfigProvider.get());
  }

  public static KioskFragmentFactoryFactory create(KioskFragmentFactoryModule module,
      Provider<KioskAppConfig> kioskAppConfigProvider) {
    return new KioskFragmentFactoryFactory(module, kioskAppConfigProvider);
  }

  public static KioskFragmentFactory provideKioskFragmentFactory(KioskFragmentFactoryModule instance,
      KioskAppConfig kioskAppConfig) {
    return Preconditions.checkNotNull(instance.provideKioskFragmentFactory(kioskAppConfig),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
