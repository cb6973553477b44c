/*
 * Builds a ConnectivityMonitor on demand by passing the Application and ConnectivityManager from
 * two injected providers to ConnectivityModule.provideConnectivityService. Each get or provide
 * call goes through provideInstance, which resolves both providers, then through
 * proxyProvideConnectivityService, which rejects a null result. Nothing is cached here, so every
 * call asks the module again, and the shown module builds a new ConnectivityServiceImpl each time.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectivityServiceProvider implements Factory {
    private final Provider<Application> applicationProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final ConnectivityModule module;

    public ConnectivityServiceProvider(ConnectivityModule module, Provider<Application> applicationProvider, Provider<ConnectivityManager> connectivityManagerProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    public ConnectivityMonitor provide() {
        return provideInstance(module, applicationProvider, connectivityManagerProvider);
    }

    public static ConnectivityMonitor provideInstance(ConnectivityModule instance, Provider<Application> applicationProvider, Provider<ConnectivityManager> connectivityManagerProvider) {
        // Both providers are resolved on every call, left to right: the application first, then
        // the connectivity manager.
        return proxyProvideConnectivityService(instance, applicationProvider.get(), connectivityManagerProvider.get());
    }

    public static ConnectivityServiceProvider create(ConnectivityModule module, Provider<Application> applicationProvider, Provider<ConnectivityManager> connectivityManagerProvider) {
        return new ConnectivityServiceProvider(module, applicationProvider, connectivityManagerProvider);
    }

    public static ConnectivityMonitor proxyProvideConnectivityService(ConnectivityModule instance, Application application, ConnectivityManager connectivityManager) {
        // A null from the module becomes a NullPointerException carrying this message instead of
        // being returned.
        return Preconditions.checkNotNull(instance.provideConnectivityService(application, connectivityManager), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
