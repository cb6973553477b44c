package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;

import dagger.a.d;
import dagger.a.g;

public final class KioskFactory implements d {
  private final javax.a.a_2<KioskApplication> kioskProvider;

  public KioskFactory(javax.a.a_2<KioskApplication> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public StoreManager provide() {
    return provideInstance(kioskProvider);
  }

  public static StoreManager provideInstance(javax.a.a_2<KioskApplication> kioskProvider) {
    return provideKiosk(kioskProvider.get());
  }

  public static KioskFactory create(javax.a.a_2<KioskApplication> kioskProvider) {
    return new KioskFactory(kioskProvider);
  }

  public static StoreManager provideKiosk(KioskApplication instance) {
    return g.a(PurpleModule.provideKiosk(instance), "Cannot return null from a non-@Nullable @Provides method");
  }
}
