/*
 * Yields the FontManager held by the kiosk application, obtained through
 * PurpleKioskModule.provideAppLifecycle, which calls the application's getNavigation. Each get
 * pulls the application from its provider anew and null-checks the result.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppLifecycleFactory implements Factory {
  private final Provider<KioskApplication> appLifecycleProvider;

  public AppLifecycleFactory(Provider<KioskApplication> appLifecycleProvider) {
    this.appLifecycleProvider = appLifecycleProvider;
  }

  @Override
  public FontManager get() {
    return provideInstance(appLifecycleProvider);
  }

  public static FontManager provideInstance(Provider<KioskApplication> appLifecycleProvider) {
    return provideAppLifecycle(appLifecycleProvider.get());
  }

  public static AppLifecycleFactory create(Provider<KioskApplication> appLifecycleProvider) {
    return new AppLifecycleFactory(appLifecycleProvider);
  }

  public static FontManager provideAppLifecycle(KioskApplication app) {
    // Throws NullPointerException with this message rather than letting a null FontManager reach
    // the code that asked for it.
    return Preconditions.checkNotNull(PurpleKioskModule.provideAppLifecycle(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
