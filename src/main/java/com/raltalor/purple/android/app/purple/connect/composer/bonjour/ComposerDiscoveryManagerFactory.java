/*
 * Builds ComposerDiscoveryManager instances for dependency injection: get() goes to
 * createManager(), which hands the stored Application provider to the static provideManager().
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComposerDiscoveryManagerFactory implements Factory {
    private final Provider<Application> applicationProvider;

    @Override
    public Object get() {
        return createManager();
    }

    public ComposerDiscoveryManagerFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public ComposerDiscoveryManager createManager() {
        return provideManager(applicationProvider);
    }

    public static ComposerDiscoveryManager provideManager(Provider<Application> applicationProvider) {
        // The Application is fetched from the provider only here, when a manager is built, and
        // each call builds a new manager, so repeated get() calls return different instances.
        return new ComposerDiscoveryManager(applicationProvider.get());
    }

    public static ComposerDiscoveryManagerFactory create(Provider<Application> applicationProvider) {
        return new ComposerDiscoveryManagerFactory(applicationProvider);
    }
}
