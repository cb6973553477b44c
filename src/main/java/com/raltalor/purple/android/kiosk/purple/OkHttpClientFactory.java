/*
 * Supplies an OkHttpClient made by PurpleKioskModule.createHttpClient from two inputs, the set of
 * Interceptors and the HttpLoggingInterceptor, each taken from its own provider. The client built
 * here is the type RetrofitFactory consumes. The Interceptor that EntitlementInterceptorFactory
 * supplies matches this set's element type.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
    private final Provider<Set<Interceptor>> interceptorsProvider;
    private final Provider<HttpLoggingInterceptor> loggingProvider;

    public OkHttpClientFactory(Provider<Set<Interceptor>> interceptorsProvider, Provider<HttpLoggingInterceptor> loggingProvider) {
        this.interceptorsProvider = interceptorsProvider;
        this.loggingProvider = loggingProvider;
    }

    @Override
    public OkHttpClient get() {
        // The interceptor set is resolved before the logging interceptor, because Java evaluates
        // arguments left to right, and both are fetched again on every call.
        return provideOkHttpClient(this.interceptorsProvider.get(), this.loggingProvider.get());
    }

    public static OkHttpClient provideOkHttpClient(Provider<Set<Interceptor>> interceptorsProvider, Provider<HttpLoggingInterceptor> loggingProvider) {
        return provideOkHttpClient(interceptorsProvider.get(), loggingProvider.get());
    }

    public static OkHttpClientFactory create(Provider<Set<Interceptor>> interceptorsProvider, Provider<HttpLoggingInterceptor> loggingProvider) {
        return new OkHttpClientFactory(interceptorsProvider, loggingProvider);
    }

    public static OkHttpClient provideOkHttpClient(Set<Interceptor> set, HttpLoggingInterceptor httpLoggingInterceptor) {
        return Preconditions.checkNotNull(PurpleKioskModule.createHttpClient(set, httpLoggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
