package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import java.util.Set;
import javax.inject.Provider;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class SearchOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Set<Interceptor>> interceptorsProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  private final Provider<KioskAppConfig> kioskAppConfigProvider;

  public SearchOkHttpClientFactory(Provider<Set<Interceptor>> interceptorsProvider, Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider, Provider<KioskAppConfig> kioskAppConfigProvider) {
    this.interceptorsProvider = interceptorsProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    this.kioskAppConfigProvider = kioskAppConfigProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(interceptorsProvider, httpLoggingInterceptorProvider, kioskAppConfigProvider);
  }

  public static OkHttpClient provideInstance(Provider<Set<Interceptor>> interceptorsProvider, Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider, Provider<KioskAppConfig> kioskAppConfigProvider) {
    return provideSearchOkHttpClient(interceptorsProvider.get(), httpLoggingInterceptorProvider.get(), kioskAppConfigProvider.get());
  }

  public static SearchOkHttpClientFactory create(Provider<Set<Interceptor>> interceptorsProvider, Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider, Provider<KioskAppConfig> kioskAppConfigProvider) {
    return new SearchOkHttpClientFactory(interceptorsProvider, httpLoggingInterceptorProvider, kioskAppConfigProvider);
  }

  public static OkHttpClient provideSearchOkHttpClient(Set<Interceptor> interceptors, HttpLoggingInterceptor httpLoggingInterceptor, KioskAppConfig kioskAppConfig) {
    return Preconditions.checkNotNull(PurpleKioskModule.createAuthenticatedHttpClient(interceptors, httpLoggingInterceptor, kioskAppConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
