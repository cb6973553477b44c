/*
 * Builds a DownloadNotifier from three providers on each get(). Nothing is cached, so each call
 * makes a new notifier that registers its own content listener and lifecycle subscription.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.content.ContentManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps the providers unresolved until get() is called.
 */
public final class DownloadNotifierFactory implements Factory<DownloadNotifier> {
  private final Provider<Application> applicationProvider;
  private final Provider<ContentManager> contentManagerProvider;
  private final Provider<AppLifecycleService> lifecycleProvider;

  public DownloadNotifierFactory(Provider<Application> applicationProvider, Provider<ContentManager> contentManagerProvider, Provider<AppLifecycleService> lifecycleProvider) {
    this.applicationProvider = applicationProvider;
    this.contentManagerProvider = contentManagerProvider;
    this.lifecycleProvider = lifecycleProvider;
  }

  @Override
  public DownloadNotifier get() {
    // Same path as the static provideInstance, using this factory's providers.
    return provideInstance(applicationProvider, contentManagerProvider, lifecycleProvider);
  }

  /**
   * Resolves all three providers at call time, in argument order.
   */
  public static DownloadNotifier provideInstance(Provider<Application> applicationProvider, Provider<ContentManager> contentManagerProvider, Provider<AppLifecycleService> lifecycleProvider) {
    return new DownloadNotifier(applicationProvider.get(), contentManagerProvider.get(), lifecycleProvider.get());
  }

  /**
   * Only wraps the constructor; no provider is read until get() is called.
   */
  public static DownloadNotifierFactory create(Provider<Application> applicationProvider, Provider<ContentManager> contentManagerProvider, Provider<AppLifecycleService> lifecycleProvider) {
    return new DownloadNotifierFactory(applicationProvider, contentManagerProvider, lifecycleProvider);
  }
}
