package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.a.d;
import dagger.a.g;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements d {
  private final javax.a.a_2<AppConfig> configProvider;

  public LoggingInterceptorFactory(javax.a.a_2<AppConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public HttpLoggingInterceptor provide() {
    return provideInstance(configProvider);
  }

  public static HttpLoggingInterceptor provideInstance(javax.a.a_2<AppConfig> configProvider) {
    return provideLoggingInterceptor(configProvider.get());
  }

  public static LoggingInterceptorFactory create(javax.a.a_2<AppConfig> configProvider) {
    return new LoggingInterceptorFactory(configProvider);
  }

  public static HttpLoggingInterceptor provideLoggingInterceptor(AppConfig config) {
    return g.a(PurpleModule.provideLoggingInterceptor(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
