package com.raltalor.purple.android.app.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class HttpInterceptorFactory implements Factory<Interceptor> {
  public HttpInterceptorFactory() {
  }

  @Override
  public Interceptor get() {
    return provideInstance();
  }

  public static Interceptor provideInstance() {
    return proxyProvide();
  }

  public static HttpInterceptorFactory create() {
    return new HttpInterceptorFactory();
  }

  public static Interceptor proxyProvide() {
    return Preconditions.checkNotNull(
        PurpleModule.provideHttpClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
