/*
 * Supplies the ActionUrlManager owned by the kiosk application. get and provideInstance resolve a
 * KioskApplication from the held provider, then provideActionUrlManager asks PurpleKioskModule for
 * that application's manager and rejects a null result. Nothing is cached, so each get consults
 * the provider again.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActionUrlManagerFactory implements Factory {
  private final Provider<KioskApplication> actionUrlManagerProvider;

  public ActionUrlManagerFactory(Provider<KioskApplication> actionUrlManagerProvider) {
    this.actionUrlManagerProvider = actionUrlManagerProvider;
  }

  @Override
  public ActionUrlManager get() {
    return provideInstance(actionUrlManagerProvider);
  }

  public static ActionUrlManager provideInstance(Provider<KioskApplication> actionUrlManagerProvider) {
    return provideActionUrlManager(actionUrlManagerProvider.get());
  }

  public static ActionUrlManagerFactory create(
      Provider<KioskApplication> actionUrlManagerProvider) {
    return new ActionUrlManagerFactory(actionUrlManagerProvider);
  }

  public static ActionUrlManager provideActionUrlManager(KioskApplication app) {
    // A null from the application surfaces here as a NullPointerException carrying this message,
    // not later where the manager is used.
    return Preconditions.checkNotNull(PurpleKioskModule.provideActionUrlManager(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
