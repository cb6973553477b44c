/*
 * Produces a ConnectivityManager for injection. get() goes to provideConnectivityManager, then to
 * the static provider overload, which fetches a Context and hands it to
 * CommonsModule.provideConnectivityManager. Both static overloads can be called without an
 * instance. The provider is queried again on every call, since no result is stored.
 */
package com.raltalor.purple.android.commons;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final javax.inject.Provider<Context> contextProvider;

    @Override
    public ConnectivityManager get() {
        return provideConnectivityManager();
    }

    public ConnectivityManagerFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public ConnectivityManager provideConnectivityManager() {
        return provideConnectivityManagerFromProvider(this.contextProvider);
    }

    public static ConnectivityManager provideConnectivityManagerFromProvider(javax.inject.Provider<Context> contextProvider) {
        return provideConnectivityManagerFromContext(contextProvider.get());
    }

    public static ConnectivityManagerFactory create(javax.inject.Provider<Context> contextProvider) {
        return new ConnectivityManagerFactory(contextProvider);
    }

    public static ConnectivityManager provideConnectivityManagerFromContext(Context context) {
        // A null result from CommonsModule becomes a NullPointerException with this message
        // instead of being returned.
        return Preconditions.checkNotNull(CommonsModule.provideConnectivityManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
