package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.presenter.PresenterScope;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterScopeFactory implements Factory<PresenterScope> {
  private final PurplePresenterModule module;

  private final Provider<TrackingManager> trackingManagerProvider;

  public PresenterScopeFactory(PurplePresenterModule module,
      Provider<TrackingManager> trackingManagerProvider) {
    this.module = module;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  @Override
  public PresenterScope get() {
    return provideInstance(module, trackingManagerProvider);
  }

  public static PresenterScope provideInstance(PurplePresenterModule module,
      Provider<TrackingManager> trackingManagerProvider) {
    return proxyProvide(module, trackingManagerProvider.get());
  }

  public static PresenterScopeFactory create(PurplePresenterModule module,
      Provider<TrackingManager> trackingManagerProvider) {
    return new PresenterScopeFactory(module, trackingManagerProvider);
  }

  public static PresenterScope proxyProvide(PurplePresenterModule instance,
      TrackingManager trackingManager) {
    return Preconditions.checkNotNull(instance.providePresenterScope(trackingManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
