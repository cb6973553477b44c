/*
 * Supplies a Retrofit.Builder from ComposerConnectActivityModule. The OkHttpClient is pulled from
 * the given provider on each call rather than at construction, so a provider that builds new
 * clients yields a fresh client per builder. Each result is a new builder with that client and a
 * JsonParserConverterFactory set.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ComposerConnectActivityModuleProvideRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
    private final ComposerConnectActivityModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;

    @Override
    public Retrofit.Builder get() {
        return provideRetrofitBuilder();
    }

    public ComposerConnectActivityModuleProvideRetrofitBuilderFactory(ComposerConnectActivityModule module, Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    public Retrofit.Builder provideRetrofitBuilder() {
        return provideRetrofitBuilderNonNull(this.module, (OkHttpClient) this.okHttpClientProvider.get());
    }

    public static Retrofit.Builder proxyProvideRetrofitBuilder(ComposerConnectActivityModule instance, Provider<OkHttpClient> okHttpClientProvider) {
        return provideRetrofitBuilderNonNull(instance, (OkHttpClient) okHttpClientProvider.get());
    }

    public static ComposerConnectActivityModuleProvideRetrofitBuilderFactory create(ComposerConnectActivityModule module, Provider<OkHttpClient> okHttpClientProvider) {
        return new ComposerConnectActivityModuleProvideRetrofitBuilderFactory(module, okHttpClientProvider);
    }

    /**
     * Shared by the instance path and the static proxy. If the module returns a null builder, it
     * fails with a NullPointerException and the message shown rather than reaching the caller.
     */
    public static Retrofit.Builder provideRetrofitBuilderNonNull(ComposerConnectActivityModule instance, OkHttpClient okHttpClient) {
        return (Retrofit.Builder) Preconditions.checkNotNull(instance.provideRetrofitBuilder(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
