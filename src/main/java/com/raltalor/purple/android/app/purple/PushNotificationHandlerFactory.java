package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.push.PushNotificationHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushNotificationHandlerFactory implements Factory<PushNotificationHandler> {
  private final Provider<Application> applicationProvider;

  public PushNotificationHandlerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PushNotificationHandler get() {
    return provideInstance(applicationProvider);
  }

  public static PushNotificationHandler provideInstance(Provider<Application> applicationProvider) {
    return proxyProvide(applicationProvider.get());
  }

  public static PushNotificationHandlerFactory create(Provider<Application> applicationProvider) {
    return new PushNotificationHandlerFactory(applicationProvider);
  }

  public static PushNotificationHandler proxyProvide(Application application) {
    return Preconditions.checkNotNull(
        PurpleModule.providePushNotifier(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
