/*
 * Dagger Factory that obtains a StoreManager from the KioskApplication through
 * PurpleModule.provideStoreManager, resolving the KioskApplication provider on every get() call.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskFactory implements Factory {
  private final javax.inject.Provider<KioskApplication> kioskProvider;

  public KioskFactory(javax.inject.Provider<KioskApplication> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public StoreManager provide() {
    return provideInstance(kioskProvider);
  }

  public static StoreManager provideInstance(javax.inject.Provider<KioskApplication> kioskProvider) {
    return provideKiosk(kioskProvider.get());
  }

  public static KioskFactory create(javax.inject.Provider<KioskApplication> kioskProvider) {
    return new KioskFactory(kioskProvider);
  }

  public static StoreManager provideKiosk(KioskApplication instance) {
    // The null check turns a missing StoreManager into an immediate NullPointerException with this
    // message at injection time, rather than a later failure at the point of use.
    return Preconditions.checkNotNull(PurpleModule.provideStoreManager(instance), "Cannot return null from a non-@Nullable @Provides method");
  }
}
