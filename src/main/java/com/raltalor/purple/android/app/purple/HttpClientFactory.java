package com.raltalor.purple.android.app.purple;

import dagger.a.d;
import dagger.a.g;

import java.util.Set;

import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientFactory implements d {
  private final javax.a.a_2<Set<okhttp3.u>> interceptorsProvider;

  private final javax.a.a_2<HttpLoggingInterceptor> loggingInterceptorProvider;

  public HttpClientFactory(javax.a.a_2<Set<okhttp3.u>> interceptorsProvider,
      javax.a.a_2<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.interceptorsProvider = interceptorsProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public okhttp3.x provide() {
    return provideInstance(interceptorsProvider, loggingInterceptorProvider);
  }

  public static okhttp3.x provideInstance(javax.a.a_2<Set<okhttp3.u>> interceptorsProvider,
      javax.a.a_2<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return provideHttpClient(interceptorsProvider.get(), loggingInterceptorProvider.get());
  }

  public static HttpClientFactory create(javax.a.a_2<Set<okhttp3.u>> interceptorsProvider,
      javax.a.a_2<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new HttpClientFactory(interceptorsProvider, loggingInterceptorProvider);
  }

  public static okhttp3.x provideHttpClient(Set<okhttp3.u> interceptors,
      HttpLoggingInterceptor loggingInterceptor) {
    return g.a(PurpleModule.provideHttpClient(interceptors, loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
