/*
 * Supplies an OkHttp HttpLoggingInterceptor made by PurpleKioskModule.createLoggingInterceptor
 * from the KioskAppConfig its provider returns. That config is the only input the module receives.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
    private final Provider<KioskAppConfig> configProvider;

    public HttpLoggingInterceptorFactory(Provider<KioskAppConfig> configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public HttpLoggingInterceptor get() {
        // Resolves the config each time, and this factory does not cache the interceptor.
        return provideHttpLoggingInterceptor(this.configProvider.get());
    }

    public static HttpLoggingInterceptor provideHttpLoggingInterceptor(Provider<KioskAppConfig> configProvider) {
        return provideHttpLoggingInterceptor(configProvider.get());
    }

    public static HttpLoggingInterceptorFactory create(Provider<KioskAppConfig> configProvider) {
        return new HttpLoggingInterceptorFactory(configProvider);
    }

    public static HttpLoggingInterceptor provideHttpLoggingInterceptor(KioskAppConfig kioskAppConfig) {
        // A null from the module becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(PurpleKioskModule.createLoggingInterceptor(kioskAppConfig), "Cannot return null from a non-@Nullable @Provides method");
    }
}
