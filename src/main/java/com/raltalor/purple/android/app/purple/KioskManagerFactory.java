package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskManagerFactory implements Factory<KioskManager> {
  private final Provider<KioskApplication> kioskApplicationProvider;

  public KioskManagerFactory(Provider<KioskApplication> kioskApplicationProvider) {
    this.kioskApplicationProvider = kioskApplicationProvider;
  }

  @Override
  public KioskManager get() {
    return provideInstance(kioskApplicationProvider);
  }

  public static KioskManager provideInstance(Provider<KioskApplication> kioskApplicationProvider) {
    return proxyProvide(kioskApplicationProvider.get());
  }

  public static KioskManagerFactory create(Provider<KioskApplication> kioskApplicationProvider) {
    return new KioskManagerFactory(kioskApplicationProvider);
  }

  public static KioskManager proxyProvide(KioskApplication kioskApplication) {
    return Preconditions.checkNotNull(
        PurpleModule.provideKioskManager(kioskApplication),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
