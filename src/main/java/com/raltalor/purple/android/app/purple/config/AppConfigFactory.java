/*
 * Dagger factory that builds an AppConfig from three providers. get delegates to getAppConfig,
 * which calls the static provideAppConfig; that asks each provider for a value and constructs a
 * new AppConfig, so every call yields a fresh instance that reads resources again and registers
 * itself with the registry it receives.
 */
package com.raltalor.purple.android.app.purple.config;

import android.app.Application;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get returns Object and callers wanting the typed result use
 * getAppConfig.
 */
public final class AppConfigFactory implements Factory {
    private final Provider<Application> applicationProvider;
    private final Provider<PurpleSettingsManager> settingsProvider;
    private final Provider<MetadataManager> registryProvider;

    public AppConfigFactory(Provider<Application> applicationProvider, Provider<PurpleSettingsManager> settingsProvider, Provider<MetadataManager> registryProvider) {
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
        this.registryProvider = registryProvider;
    }

    @Override
    public Object get() {
        return getAppConfig();
    }

    public AppConfig getAppConfig() {
        return provideAppConfig(this.applicationProvider, this.settingsProvider, this.registryProvider);
    }

    /**
     * Provider order follows the AppConfig constructor: application, settings, registry. AppConfig
     * accepts a null registry.
     */
    public static AppConfig provideAppConfig(Provider<Application> applicationProvider, Provider<PurpleSettingsManager> settingsProvider, Provider<MetadataManager> registryProvider) {
        return new AppConfig(applicationProvider.get(), settingsProvider.get(), registryProvider.get());
    }

    public static AppConfigFactory create(Provider<Application> applicationProvider, Provider<PurpleSettingsManager> settingsProvider, Provider<MetadataManager> registryProvider) {
        return new AppConfigFactory(applicationProvider, settingsProvider, registryProvider);
    }
}
