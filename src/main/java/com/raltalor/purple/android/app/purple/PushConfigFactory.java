package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.push.FirebaseService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushConfigFactory implements Factory<FirebaseService> {
  private final Provider<Application> applicationProvider;

  public PushConfigFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FirebaseService get() {
    return provideInstance(applicationProvider);
  }

  public static FirebaseService provideInstance(Provider<Application> applicationProvider) {
    return proxyProvide(applicationProvider.get());
  }

  public static PushConfigFactory create(Provider<Application> applicationProvider) {
    return new PushConfigFactory(applicationProvider);
  }

  public static FirebaseService proxyProvide(Application application) {
    return Preconditions.checkNotNull(
        PurpleModule.providePushStorage(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
