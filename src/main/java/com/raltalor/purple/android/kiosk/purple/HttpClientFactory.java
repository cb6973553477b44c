/*
 * Supplies an OkHttp HttpUrl built by PurpleKioskModule.createHttpUrl from the KioskAppConfig that
 * its provider returns.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.HttpUrl;

public final class HttpClientFactory implements Factory<HttpUrl> {
    private final Provider<KioskAppConfig> contextProvider;

    public HttpClientFactory(Provider<KioskAppConfig> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public HttpUrl get() {
        // The config is read from the provider at each call, so the URL is derived anew every time
        // rather than fixed at construction.
        return provideHttpClient(this.contextProvider.get());
    }

    public static HttpUrl provideHttpClient(Provider<KioskAppConfig> contextProvider) {
        return provideHttpClient(contextProvider.get());
    }

    public static HttpClientFactory create(Provider<KioskAppConfig> contextProvider) {
        return new HttpClientFactory(contextProvider);
    }

    public static HttpUrl provideHttpClient(KioskAppConfig kioskAppConfig) {
        // A null URL from the module throws a NullPointerException.
        return Preconditions.checkNotNull(PurpleKioskModule.createHttpUrl(kioskAppConfig), "Cannot return null from a non-@Nullable @Provides method");
    }
}
