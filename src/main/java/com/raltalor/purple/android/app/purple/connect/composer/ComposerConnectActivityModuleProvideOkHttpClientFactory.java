/*
 * Wraps ComposerConnectActivityModule.provideOkHttpClient as a factory. Nothing is cached, so each
 * call to get has the module build a new client with a TaggingSocketFactory.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ComposerConnectActivityModuleProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final ComposerConnectActivityModule module;

    @Override
    public OkHttpClient get() {
        return provideOkHttpClient();
    }

    public ComposerConnectActivityModuleProvideOkHttpClientFactory(ComposerConnectActivityModule module) {
        this.module = module;
    }

    public OkHttpClient provideOkHttpClient() {
        return provideNonNullOkHttpClient(this.module);
    }

    public static OkHttpClient proxyProvideOkHttpClient(ComposerConnectActivityModule instance) {
        return provideNonNullOkHttpClient(instance);
    }

    public static ComposerConnectActivityModuleProvideOkHttpClientFactory create(ComposerConnectActivityModule module) {
        return new ComposerConnectActivityModuleProvideOkHttpClientFactory(module);
    }

    /**
     * All three entry points end here. A null from the module raises a NullPointerException with
     * the given message instead of being returned.
     */
    public static OkHttpClient provideNonNullOkHttpClient(ComposerConnectActivityModule instance) {
        return (OkHttpClient) Preconditions.checkNotNull(instance.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
