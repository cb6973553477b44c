/*
 * Supplies an OkHttp Interceptor from PurpleKioskModule.createAuthorizationInterceptor. That
 * method receives the EntitlementManager wrapped as a dagger Lazy rather than the manager itself,
 * which defers building the manager until the interceptor first asks for it.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class EntitlementInterceptorFactory implements Factory<Interceptor> {
    private final Provider<EntitlementManager> entitlementManagerProvider;

    public EntitlementInterceptorFactory(Provider<EntitlementManager> entitlementManagerProvider) {
        this.entitlementManagerProvider = entitlementManagerProvider;
    }

    @Override
    public Interceptor get() {
        // DoubleCheck.lazy calls the provider at most once and then returns the same manager. A
        // new Lazy is made on each get(), so each interceptor returned holds its own cache.
        return provideEntitlementInterceptor(DoubleCheck.lazy(this.entitlementManagerProvider));
    }

    public static Interceptor provideEntitlementInterceptor(Provider<EntitlementManager> entitlementManagerProvider) {
        return provideEntitlementInterceptor(DoubleCheck.lazy(entitlementManagerProvider));
    }

    public static EntitlementInterceptorFactory create(Provider<EntitlementManager> entitlementManagerProvider) {
        return new EntitlementInterceptorFactory(entitlementManagerProvider);
    }

    public static Interceptor provideEntitlementInterceptor(Lazy<EntitlementManager> entitlementManager) {
        return Preconditions.checkNotNull(PurpleKioskModule.createAuthorizationInterceptor(entitlementManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
