/*
 * Dagger Factory for an HttpLoggingInterceptor, the type HttpClientFactory consumes. It reads the
 * current AppConfig from its provider on each call and lets PurpleModule.provideLoggingInterceptor
 * build the interceptor from it.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements Factory {
  private final javax.inject.Provider<AppConfig> configProvider;

  public LoggingInterceptorFactory(javax.inject.Provider<AppConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public HttpLoggingInterceptor provide() {
    return provideInstance(configProvider);
  }

  public static HttpLoggingInterceptor provideInstance(javax.inject.Provider<AppConfig> configProvider) {
    return provideLoggingInterceptor(configProvider.get());
  }

  public static LoggingInterceptorFactory create(javax.inject.Provider<AppConfig> configProvider) {
    return new LoggingInterceptorFactory(configProvider);
  }

  public static HttpLoggingInterceptor provideLoggingInterceptor(AppConfig config) {
    // Fails with a NullPointerException carrying this message if the module hands back null.
    return Preconditions.checkNotNull(PurpleModule.provideLoggingInterceptor(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
