/*
 * Dagger factory that builds a RatingManager from three providers. get, provide and
 * provideInstance form one chain, and that chain always ends in a new RatingManager with no
 * caching here. Each constructed manager therefore runs its own version check and, when rating is
 * enabled, opens its own lifecycle-event subscription. A single shared instance needs scoping
 * outside this class.
 */
package com.raltalor.purple.android.app.purple.rating;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RatingManager_Factory implements Factory<RatingManager> {
    private final Provider<PersistentDataService> persistentDataServiceProvider;

    private final Provider<AppConfig> appConfigurationManagerProvider;

    private final Provider<AppLifecycleService> appLifecycleServiceProvider;

    public RatingManager_Factory(Provider<PersistentDataService> persistentDataServiceProvider, Provider<AppConfig> appConfigurationManagerProvider, Provider<AppLifecycleService> appLifecycleServiceProvider) {
        this.persistentDataServiceProvider = persistentDataServiceProvider;
        this.appConfigurationManagerProvider = appConfigurationManagerProvider;
        this.appLifecycleServiceProvider = appLifecycleServiceProvider;
    }

    @Override
    public RatingManager get() {
        // Delegates to provide, so both entry points give the same result.
        return provide();
    }

    public RatingManager provide() {
        return provideInstance(persistentDataServiceProvider, appConfigurationManagerProvider, appLifecycleServiceProvider);
    }

    /**
     * Calls get on each provider once, in constructor-argument order; the constructor rejects a
     * null from any of them through checkParameterIsNotNull.
     */
    public static RatingManager provideInstance(Provider<PersistentDataService> persistentDataServiceProvider, Provider<AppConfig> appConfigurationManagerProvider, Provider<AppLifecycleService> appLifecycleServiceProvider) {
        return new RatingManager(persistentDataServiceProvider.get(), appConfigurationManagerProvider.get(), appLifecycleServiceProvider.get());
    }

    /**
     * Only wraps the providers; no RatingManager is built until get or provide is called.
     */
    public static RatingManager_Factory create(Provider<PersistentDataService> persistentDataServiceProvider, Provider<AppConfig> appConfigurationManagerProvider, Provider<AppLifecycleService> appLifecycleServiceProvider) {
        return new RatingManager_Factory(persistentDataServiceProvider, appConfigurationManagerProvider, appLifecycleServiceProvider);
    }

}
