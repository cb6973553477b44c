/*
 * Creates DefaultAppLifecycleService instances for dependency injection from two providers, one
 * for the Application and one for the TrackingManager. get() goes through createService() to the
 * static provideService(), which takes a value from each provider and calls the constructor.
 */
package com.raltalor.purple.android.app.purple.lifecycle;

import android.app.Application;

import com.raltalor.purple.android.app.tracking.TrackingManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultAppLifecycleServiceFactory implements Factory {
    private final Provider<Application> applicationProvider;
    private final Provider<TrackingManager> trackingManagerProvider;

    @Override
    public Object get() {
        return createService();
    }

    public DefaultAppLifecycleServiceFactory(Provider<Application> applicationProvider, Provider<TrackingManager> trackingManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.trackingManagerProvider = trackingManagerProvider;
    }

    public DefaultAppLifecycleService createService() {
        return provideService(applicationProvider, trackingManagerProvider);
    }

    public static DefaultAppLifecycleService provideService(Provider<Application> applicationProvider, Provider<TrackingManager> trackingManagerProvider) {
        // Each call builds a new service, and its constructor registers that service for activity
        // lifecycle callbacks on the Application, so every extra call adds one more registered
        // listener.
        return new DefaultAppLifecycleService(applicationProvider.get(), trackingManagerProvider.get());
    }

    public static DefaultAppLifecycleServiceFactory create(Provider<Application> applicationProvider, Provider<TrackingManager> trackingManagerProvider) {
        return new DefaultAppLifecycleServiceFactory(applicationProvider, trackingManagerProvider);
    }
}
