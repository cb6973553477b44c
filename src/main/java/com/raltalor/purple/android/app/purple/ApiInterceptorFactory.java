package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.commons.network.ApiUrlBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class ApiInterceptorFactory implements Factory<Interceptor> {
  private final Provider<ApiUrlBuilder> apiUrlBuilderProvider;

  public ApiInterceptorFactory(Provider<ApiUrlBuilder> apiUrlBuilderProvider) {
    this.apiUrlBuilderProvider = apiUrlBuilderProvider;
  }

  @Override
  public Interceptor get() {
    return provideInstance(apiUrlBuilderProvider);
  }

  public static Interceptor provideInstance(Provider<ApiUrlBuilder> apiUrlBuilderProvider) {
    return proxyProvide(apiUrlBuilderProvider.get());
  }

  public static ApiInterceptorFactory create(Provider<ApiUrlBuilder> apiUrlBuilderProvider) {
    return new ApiInterceptorFactory(apiUrlBuilderProvider);
  }

  public static Interceptor proxyProvide(ApiUrlBuilder apiUrlBuilder) {
    return Preconditions.checkNotNull(
        PurpleModule.provideHeaderInterceptor(apiUrlBuilder),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
