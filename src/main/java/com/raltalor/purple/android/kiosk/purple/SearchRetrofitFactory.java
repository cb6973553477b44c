package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class SearchRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> searchOkHttpClientProvider;

  private final Provider<HttpUrl> baseUrlProvider;

  public SearchRetrofitFactory(Provider<OkHttpClient> searchOkHttpClientProvider, Provider<HttpUrl> baseUrlProvider) {
    this.searchOkHttpClientProvider = searchOkHttpClientProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(searchOkHttpClientProvider, baseUrlProvider);
  }

  public static Retrofit provideInstance(Provider<OkHttpClient> searchOkHttpClientProvider, Provider<HttpUrl> baseUrlProvider) {
    return provideSearchRetrofit(searchOkHttpClientProvider.get(), baseUrlProvider.get());
  }

  public static SearchRetrofitFactory create(Provider<OkHttpClient> searchOkHttpClientProvider, Provider<HttpUrl> baseUrlProvider) {
    return new SearchRetrofitFactory(searchOkHttpClientProvider, baseUrlProvider);
  }

  public static Retrofit provideSearchRetrofit(OkHttpClient searchOkHttpClient, HttpUrl baseUrl) {
    return Preconditions.checkNotNull(PurpleKioskModule.createSearchRetrofit(searchOkHttpClient, baseUrl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
