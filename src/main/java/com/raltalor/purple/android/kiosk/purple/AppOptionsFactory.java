package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppOptionsFactory implements Factory<SettingsManager> {
  private final Provider<KioskApplication> kioskApplicationProvider;

  public AppOptionsFactory(Provider<KioskApplication> kioskApplicationProvider) {
    this.kioskApplicationProvider = kioskApplicationProvider;
  }

  @Override
  public SettingsManager get() {
    return provideInstance(kioskApplicationProvider);
  }

  public static SettingsManager provideInstance(Provider<KioskApplication> kioskApplicationProvider) {
    return provideAppOptions(kioskApplicationProvider.get());
  }

  public static AppOptionsFactory create(Provider<KioskApplication> kioskApplicationProvider) {
    return new AppOptionsFactory(kioskApplicationProvider);
  }

  public static SettingsManager provideAppOptions(KioskApplication app) {
    return Preconditions.checkNotNull(PurpleKioskModule.provideAppState(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
