/*
 * Dagger Factory that builds an OkHttpClient from a set of OkHttp interceptors plus a separate
 * HttpLoggingInterceptor, and leaves the actual construction to PurpleModule.provideOkHttpClient.
 * Each provide() call resolves both providers again and yields whatever the module returns, so a
 * single shared client depends on scoping outside this class.
 */
package com.raltalor.purple.android.app.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientFactory implements Factory {
  /**
   * The set is resolved fresh on every provide(), and the logging interceptor is supplied
   * separately rather than as a member of this set.
   */
  private final javax.inject.Provider<Set<okhttp3.Interceptor>> interceptorsProvider;

  private final javax.inject.Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public HttpClientFactory(javax.inject.Provider<Set<okhttp3.Interceptor>> interceptorsProvider,
      javax.inject.Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.interceptorsProvider = interceptorsProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public okhttp3.OkHttpClient provide() {
    return provideInstance(interceptorsProvider, loggingInterceptorProvider);
  }

  public static okhttp3.OkHttpClient provideInstance(javax.inject.Provider<Set<okhttp3.Interceptor>> interceptorsProvider,
      javax.inject.Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return provideHttpClient(interceptorsProvider.get(), loggingInterceptorProvider.get());
  }

  public static HttpClientFactory create(javax.inject.Provider<Set<okhttp3.Interceptor>> interceptorsProvider,
      javax.inject.Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new HttpClientFactory(interceptorsProvider, loggingInterceptorProvider);
  }

  public static okhttp3.OkHttpClient provideHttpClient(Set<okhttp3.Interceptor> interceptors,
      HttpLoggingInterceptor loggingInterceptor) {
    // Rejects a null client from the module with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(PurpleModule.provideOkHttpClient(interceptors, loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
