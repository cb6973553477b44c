package com.raltalor.purple.android.app.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<HttpUrl> urlProvider;

  public RetrofitFactory(Provider<OkHttpClient> clientProvider, Provider<HttpUrl> urlProvider) {
    this.clientProvider = clientProvider;
    this.urlProvider = urlProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(clientProvider, urlProvider);
  }

  public static Retrofit provideInstance(Provider<OkHttpClient> clientProvider, Provider<HttpUrl> urlProvider) {
    return proxyProvide(clientProvider.get(), urlProvider.get());
  }

  public static RetrofitFactory create(Provider<OkHttpClient> clientProvider, Provider<HttpUrl> urlProvider) {
    return new RetrofitFactory(clientProvider, urlProvider);
  }

  public static Retrofit proxyProvide(OkHttpClient client, HttpUrl url) {
    return Preconditions.checkNotNull(
        PurpleModule.provideRetrofit(client, url),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
