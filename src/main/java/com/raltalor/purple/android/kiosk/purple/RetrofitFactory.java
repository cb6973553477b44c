/*
 * Supplies a Retrofit instance from PurpleKioskModule.createGsonRetrofit, given an OkHttpClient
 * and an HttpUrl taken from two providers. By type, the client is what OkHttpClientFactory
 * supplies and the URL is what HttpClientFactory supplies. The resulting Retrofit is what
 * KioskApiFactory and EntitlementApiFactory consume.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
    private final Provider<OkHttpClient> clientProvider;
    private final Provider<HttpUrl> converterClientProvider;

    public RetrofitFactory(Provider<OkHttpClient> clientProvider, Provider<HttpUrl> converterClientProvider) {
        this.clientProvider = clientProvider;
        this.converterClientProvider = converterClientProvider;
    }

    @Override
    public Retrofit get() {
        // The client is resolved before the URL, and neither is cached here, so each call gets
        // fresh inputs as far as their providers build new ones.
        return provideRetrofit(this.clientProvider.get(), this.converterClientProvider.get());
    }

    public static Retrofit provideRetrofit(Provider<OkHttpClient> clientProvider, Provider<HttpUrl> converterClientProvider) {
        return provideRetrofit(clientProvider.get(), converterClientProvider.get());
    }

    public static RetrofitFactory create(Provider<OkHttpClient> clientProvider, Provider<HttpUrl> converterClientProvider) {
        return new RetrofitFactory(clientProvider, converterClientProvider);
    }

    public static Retrofit provideRetrofit(OkHttpClient client, HttpUrl httpUrl) {
        return Preconditions.checkNotNull(PurpleKioskModule.createGsonRetrofit(client, httpUrl), "Cannot return null from a non-@Nullable @Provides method");
    }
}
