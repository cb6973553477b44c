/*
 * Supplies the API base HttpUrl. get() takes the AppConfig from its provider and passes it to
 * PurpleModule.provideApiUrl, which parses the configured base URL and makes sure it ends in a
 * slash.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;

public final class ApiUrlFactory implements Factory {
  private final Provider<AppConfig> configProvider;

  public ApiUrlFactory(Provider<AppConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public HttpUrl get() {
    return provideApiUrl();
  }

  public static ApiUrlFactory create(Provider<AppConfig> configProvider) {
    return new ApiUrlFactory(configProvider);
  }

  public HttpUrl provideApiUrl() {
    return provideApiUrl(configProvider);
  }

  public static HttpUrl provideApiUrl(
      Provider<AppConfig> configProvider) {
    return provideApiUrl(configProvider.get());
  }

  /**
   * A malformed base URL makes the module throw before the null check runs, while a null result
   * ends in NullPointerException carrying the message below.
   */
  public static HttpUrl provideApiUrl(AppConfig documents) {
    return Preconditions.checkNotNull(
        PurpleModule.provideApiUrl(documents),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
