/*
 * Builds PurpleAppMenuManager instances for dependency injection. create() wraps six providers in
 * a factory, and get() delegates to createInstance(). That passes the providers to the static
 * newInstance(), which pulls one value from each provider and hands them to the
 * PurpleAppMenuManager constructor. The factory keeps no instance between calls, so every get()
 * constructs a fresh manager and calls each provider's get() again.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.app.Application;

import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.simpleframework.xml.Serializer;

public final class MenuComponentFactory implements Factory<PurpleAppMenuManager> {

    /**
     * Supplies the ErrorReporter. It is declared first but is the last constructor argument and
     * the last value passed to PurpleAppMenuManager.
     */
    private final Provider<ErrorReporter> settingsProvider;

    private final Provider<Application> applicationProvider;

    private final Provider<ResourceManager> statusProvider;

    private final Provider<AppConfig> configProvider;

    private final Provider<TrackingManager> trackingProvider;

    private final Provider<Serializer> serializerProvider;

    /**
     * All six providers are positional and stored unchanged. Reordering these parameters means
     * changing create() and createInstance() to match.
     */
    public MenuComponentFactory(Provider<Application> applicationProvider,
            Provider<ResourceManager> statusProvider, Provider<AppConfig> configProvider,
            Provider<TrackingManager> trackingProvider, Provider<Serializer> serializerProvider,
            Provider<ErrorReporter> settingsProvider) {
        this.applicationProvider = applicationProvider;
        this.statusProvider = statusProvider;
        this.configProvider = configProvider;
        this.trackingProvider = trackingProvider;
        this.serializerProvider = serializerProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public PurpleAppMenuManager get() {
        return createInstance();
    }

    public PurpleAppMenuManager createInstance() {
        return newInstance(applicationProvider, statusProvider, configProvider, trackingProvider,
                serializerProvider, settingsProvider);
    }

    /**
     * Calls the providers in argument order, from Application through ErrorReporter, and that
     * order must match the PurpleAppMenuManager constructor. An exception from any provider's
     * get() propagates, and no manager is built.
     */
    public static PurpleAppMenuManager newInstance(Provider<Application> applicationProvider,
            Provider<ResourceManager> statusProvider, Provider<AppConfig> configProvider,
            Provider<TrackingManager> trackingProvider, Provider<Serializer> serializerProvider,
            Provider<ErrorReporter> settingsProvider) {
        return new PurpleAppMenuManager(applicationProvider.get(), statusProvider.get(),
                configProvider.get(), trackingProvider.get(), serializerProvider.get(),
                settingsProvider.get());
    }

    public static MenuComponentFactory create(Provider<Application> applicationProvider,
            Provider<ResourceManager> statusProvider, Provider<AppConfig> configProvider,
            Provider<TrackingManager> trackingProvider, Provider<Serializer> serializerProvider,
            Provider<ErrorReporter> settingsProvider) {
        return new MenuComponentFactory(applicationProvider, statusProvider, configProvider,
                trackingProvider, serializerProvider, settingsProvider);
    }
}
