package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class KioskRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<HttpUrl> baseUrlProvider;

  public KioskRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider, Provider<HttpUrl> baseUrlProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(okHttpClientProvider, baseUrlProvider);
  }

  public static Retrofit provideInstance(Provider<OkHttpClient> okHttpClientProvider, Provider<HttpUrl> baseUrlProvider) {
    return provideKioskRetrofit(okHttpClientProvider.get(), baseUrlProvider.get());
  }

  public static KioskRetrofitFactory create(Provider<OkHttpClient> okHttpClientProvider, Provider<HttpUrl> baseUrlProvider) {
    return new KioskRetrofitFactory(okHttpClientProvider, baseUrlProvider);
  }

  public static Retrofit provideKioskRetrofit(OkHttpClient okHttpClient, HttpUrl baseUrl) {
    return Preconditions.checkNotNull(PurpleKioskModule.createKioskRetrofit(okHttpClient, baseUrl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
