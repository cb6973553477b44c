/*
 * Yields an AppLifecycleService taken from the kiosk application. Each get resolves the
 * KioskApplication from its provider and returns the service that application exposes through
 * PurpleKioskModule.provideAppDataStore, refusing null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppDataStoreFactory implements Factory {
  private final Provider<KioskApplication> kioskApplicationProvider;

  public AppDataStoreFactory(Provider<KioskApplication> kioskApplicationProvider) {
    this.kioskApplicationProvider = kioskApplicationProvider;
  }

  @Override
  public AppLifecycleService get() {
    return provideInstance(kioskApplicationProvider);
  }

  public static AppLifecycleService provideInstance(Provider<KioskApplication> kioskApplicationProvider) {
    return provideAppDataStore(kioskApplicationProvider.get());
  }

  public static AppDataStoreFactory create(Provider<KioskApplication> kioskApplicationProvider) {
    return new AppDataStoreFactory(kioskApplicationProvider);
  }

  public static AppLifecycleService provideAppDataStore(KioskApplication app) {
    // The service is read from the application, not created, so callers get whatever instance the
    // application holds; a null throws NullPointerException with this message.
    return Preconditions.checkNotNull(PurpleKioskModule.provideAppDataStore(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
