package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.push.FcmPushManager;
import com.raltalor.purple.android.app.push.PushManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushManagerFactory implements Factory<PushManager> {
  private final Provider<FcmPushManager> fcmPushManagerProvider;

  public PushManagerFactory(Provider<FcmPushManager> fcmPushManagerProvider) {
    this.fcmPushManagerProvider = fcmPushManagerProvider;
  }

  @Override
  public PushManager get() {
    return provideInstance(fcmPushManagerProvider);
  }

  public static PushManager provideInstance(Provider<FcmPushManager> fcmPushManagerProvider) {
    return proxyProvide(fcmPushManagerProvider.get());
  }

  public static PushManagerFactory create(Provider<FcmPushManager> fcmPushManagerProvider) {
    return new PushManagerFactory(fcmPushManagerProvider);
  }

  public static PushManager proxyProvide(FcmPushManager fcmPushManager) {
    return Preconditions.checkNotNull(
        PurpleModule.providePushManager(fcmPushManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
