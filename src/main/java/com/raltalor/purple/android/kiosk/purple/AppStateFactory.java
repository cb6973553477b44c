package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.kiosk.KioskApplication;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppStateFactory implements Factory<AppComponent> {
  private final Provider<KioskApplication> kioskApplicationProvider;

  public AppStateFactory(Provider<KioskApplication> kioskApplicationProvider) {
    this.kioskApplicationProvider = kioskApplicationProvider;
  }

  @Override
  public AppComponent get() {
    return provideInstance(kioskApplicationProvider);
  }

  public static AppComponent provideInstance(Provider<KioskApplication> kioskApplicationProvider) {
    return provideAppState(kioskApplicationProvider.get());
  }

  public static AppStateFactory create(Provider<KioskApplication> kioskApplicationProvider) {
    return new AppStateFactory(kioskApplicationProvider);
  }

  public static AppComponent provideAppState(KioskApplication kioskApplication) {
    return Preconditions.checkNotNull(PurpleKioskModule.provideAppSession(kioskApplication), "Cannot return null from a non-@Nullable @Provides method");
  }
}
