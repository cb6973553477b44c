/*
 * Builds DefaultActionUrlHandler instances for dagger by holding one Provider for each constructor
 * argument. The static create method wraps five providers in a factory. The static provideInstance
 * method calls get on each provider in constructor order and passes the results to the handler's
 * constructor. Nothing is cached here, so each get call builds a new handler. Because the
 * handler's constructor registers itself with the Application and the ActionUrlManager, each get
 * call also adds another registration.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.feedback.FeedbackEmailHelper;
import com.raltalor.purple.android.app.purple.status.ResourceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActionUrlHandlerFactory implements Factory<DefaultActionUrlHandler> {
  private final Provider<Application> applicationProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<ResourceManager> appStatusProvider;

  private final Provider<FeedbackEmailHelper> dynamicHtmlStoreProvider;

  public ActionUrlHandlerFactory(
      Provider<Application> applicationProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<ResourceManager> appStatusProvider,
      Provider<FeedbackEmailHelper> dynamicHtmlStoreProvider) {
    this.applicationProvider = applicationProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.appConfigProvider = appConfigProvider;
    this.appStatusProvider = appStatusProvider;
    this.dynamicHtmlStoreProvider = dynamicHtmlStoreProvider;
  }

  /**
   * Delegates to the static provideInstance, so building through the factory and building from the
   * providers alone give the same result.
   */
  @Override
  public DefaultActionUrlHandler get() {
    return provideInstance(
        applicationProvider,
        actionUrlManagerProvider,
        appConfigProvider,
        appStatusProvider,
        dynamicHtmlStoreProvider);
  }

  public static ActionUrlHandlerFactory create(
      Provider<Application> applicationProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<ResourceManager> appStatusProvider,
      Provider<FeedbackEmailHelper> dynamicHtmlStoreProvider) {
    return new ActionUrlHandlerFactory(
        applicationProvider, actionUrlManagerProvider, appConfigProvider, appStatusProvider, dynamicHtmlStoreProvider);
  }

  /**
   * Each provider is resolved exactly once per call. If any provider's get throws, no handler is
   * built and the exception reaches the caller.
   */
  public static DefaultActionUrlHandler provideInstance(
      Provider<Application> applicationProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<ResourceManager> appStatusProvider,
      Provider<FeedbackEmailHelper> dynamicHtmlStoreProvider) {
    return new DefaultActionUrlHandler(
        applicationProvider.get(),
        actionUrlManagerProvider.get(),
        appConfigProvider.get(),
        appStatusProvider.get(),
        dynamicHtmlStoreProvider.get());
  }
}
