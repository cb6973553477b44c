/*
 * Supplies an ActionUrlManager for injection. get() reads the Application from the stored provider
 * and hands it to PurpleModule.provideActionUrlManager, which builds a new DefaultActionUrlManager
 * on each call, since nothing is cached in this factory.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.ActionUrlManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActionUrlManagerFactory implements Factory {
  private final Provider<Application> applicationProvider;

  public ActionUrlManagerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ActionUrlManager get() {
    return provideActionUrlManager();
  }

  public static ActionUrlManagerFactory create(Provider<Application> applicationProvider) {
    return new ActionUrlManagerFactory(applicationProvider);
  }

  public ActionUrlManager provideActionUrlManager() {
    return provideActionUrlManager(applicationProvider);
  }

  public static ActionUrlManager provideActionUrlManager(
      Provider<Application> applicationProvider) {
    return provideActionUrlManager(applicationProvider.get());
  }

  /**
   * Preconditions.checkNotNull throws NullPointerException with the given message if the module
   * returns null, so a caller never receives null from this method.
   */
  public static ActionUrlManager provideActionUrlManager(Application application) {
    return Preconditions.checkNotNull(
        PurpleModule.provideActionUrlManager(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
