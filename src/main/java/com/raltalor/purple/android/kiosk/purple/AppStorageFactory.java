package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppStorageFactory implements Factory<AccountStore> {
  private final Provider<KioskApplication> kioskApplicationProvider;

  public AppStorageFactory(Provider<KioskApplication> kioskApplicationProvider) {
    this.kioskApplicationProvider = kioskApplicationProvider;
  }

  @Override
  public AccountStore get() {
    return provideInstance(kioskApplicationProvider);
  }

  public static AccountStore provideInstance(Provider<KioskApplication> kioskApplicationProvider) {
    return provideAppStorage(kioskApplicationProvider.get());
  }

  public static AppStorageFactory create(Provider<KioskApplication> kioskApplicationProvider) {
    return new AppStorageFactory(kioskApplicationProvider);
  }

  public static AccountStore provideAppStorage(KioskApplication app) {
    return Preconditions.checkNotNull(PurpleKioskModule.provideAppStorage(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
