/*
 * Supplies a KioskAPI by passing a Retrofit instance from its provider to
 * PurpleKioskModule.createKioskApi, and fails with a NullPointerException if the module returns
 * null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class KioskApiFactory implements Factory<KioskAPI> {
    private final Provider<Retrofit> retrofitProvider;

    public KioskApiFactory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public KioskAPI get() {
        // Retrofit is requested only when get() runs, so building this factory does not require a
        // Retrofit to exist yet.
        return provideKioskApi(this.retrofitProvider.get());
    }

    public static KioskAPI provideKioskApi(Provider<Retrofit> retrofitProvider) {
        return provideKioskApi(retrofitProvider.get());
    }

    /**
     * Each call makes a new factory around the same provider.
     */
    public static KioskApiFactory create(Provider<Retrofit> retrofitProvider) {
        return new KioskApiFactory(retrofitProvider);
    }

    public static KioskAPI provideKioskApi(Retrofit retrofit) {
        return Preconditions.checkNotNull(PurpleKioskModule.createKioskApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
