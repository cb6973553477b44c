/*
 * Supplies an EntitlementAPI by taking a Retrofit instance from its provider and passing it to
 * PurpleKioskModule.createEntitlementApi. The Retrofit is looked up on every get() rather than
 * held, so this factory adds no caching of its own.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class EntitlementApiFactory implements Factory<EntitlementAPI> {
    private final Provider<Retrofit> retrofitProvider;

    public EntitlementApiFactory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public EntitlementAPI get() {
        // Nothing is built until get() runs, so constructing the factory does not touch Retrofit.
        return provideEntitlementApi(this.retrofitProvider.get());
    }

    public static EntitlementAPI provideEntitlementApi(Provider<Retrofit> retrofitProvider) {
        return provideEntitlementApi(retrofitProvider.get());
    }

    public static EntitlementApiFactory create(Provider<Retrofit> retrofitProvider) {
        return new EntitlementApiFactory(retrofitProvider);
    }

    /**
     * A null API from the module throws a NullPointerException with this message.
     */
    public static EntitlementAPI provideEntitlementApi(Retrofit retrofit) {
        return Preconditions.checkNotNull(PurpleKioskModule.createEntitlementApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
