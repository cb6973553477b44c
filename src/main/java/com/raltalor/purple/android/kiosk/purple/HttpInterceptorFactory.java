/*
 * Produces an OkHttp Interceptor backed by the ApiUrlBuilder. Each get fetches the builder from
 * the provider, and PurpleKioskModule wraps it in a new HeaderInterceptor, which is null-checked
 * before being returned.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.network.ApiUrlBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class HttpInterceptorFactory implements Factory {
  private final Provider<ApiUrlBuilder> httpInterceptorProvider;

  public HttpInterceptorFactory(Provider<ApiUrlBuilder> httpInterceptorProvider) {
    this.httpInterceptorProvider = httpInterceptorProvider;
  }

  @Override
  public Interceptor get() {
    return provideInstance(httpInterceptorProvider);
  }

  public static Interceptor provideInstance(Provider<ApiUrlBuilder> httpInterceptorProvider) {
    return createHttpInterceptor(httpInterceptorProvider.get());
  }

  public static HttpInterceptorFactory create(Provider<ApiUrlBuilder> httpInterceptorProvider) {
    return new HttpInterceptorFactory(httpInterceptorProvider);
  }

  public static Interceptor createHttpInterceptor(ApiUrlBuilder instance) {
    // A fresh HeaderInterceptor is made on every call, while the ApiUrlBuilder it wraps is
    // whatever the provider returns, possibly a shared instance.
    return Preconditions.checkNotNull(PurpleKioskModule.createConfigInterceptor(instance), "Cannot return null from a non-@Nullable @Provides method");
  }
}
