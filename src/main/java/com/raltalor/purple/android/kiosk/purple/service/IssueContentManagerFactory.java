/*
 * Dagger factory for IssueContentManager that holds four providers and builds a new instance from
 * their current values on every get. provideInstance does the construction and create only wraps
 * the providers. Each instance registers itself as a listener in its constructor, so each get adds
 * another listener to the content manager it receives.
 */
package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.UriResolver;

import dagger.internal.Factory;

public final class IssueContentManagerFactory implements Factory<IssueContentManager> {
    private final javax.inject.Provider<ContentManager> contentManagerProvider;
    private final javax.inject.Provider<KioskAppConfig> settingsProvider;
    private final javax.inject.Provider<UriResolver> uriProviderProvider;
    private final javax.inject.Provider<SettingsManager> preferencesProvider;

    public IssueContentManagerFactory(javax.inject.Provider<ContentManager> contentManagerProvider, javax.inject.Provider<KioskAppConfig> settingsProvider, javax.inject.Provider<UriResolver> uriProviderProvider, javax.inject.Provider<SettingsManager> preferencesProvider) {
        this.contentManagerProvider = contentManagerProvider;
        this.settingsProvider = settingsProvider;
        this.uriProviderProvider = uriProviderProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public IssueContentManager get() {
        // Delegates to the static method, so get and provideInstance construct instances the same
        // way.
        return provideInstance(contentManagerProvider, settingsProvider, uriProviderProvider, preferencesProvider);
    }

    public static IssueContentManager provideInstance(javax.inject.Provider<ContentManager> contentManagerProvider, javax.inject.Provider<KioskAppConfig> settingsProvider, javax.inject.Provider<UriResolver> uriProviderProvider, javax.inject.Provider<SettingsManager> preferencesProvider) {
        // Each provider is resolved on every call, so nothing is cached in this factory.
        return new IssueContentManager(contentManagerProvider.get(), settingsProvider.get(), uriProviderProvider.get(), preferencesProvider.get());
    }

    public static IssueContentManagerFactory create(javax.inject.Provider<ContentManager> contentManagerProvider, javax.inject.Provider<KioskAppConfig> settingsProvider, javax.inject.Provider<UriResolver> uriProviderProvider, javax.inject.Provider<SettingsManager> preferencesProvider) {
        return new IssueContentManagerFactory(contentManagerProvider, settingsProvider, uriProviderProvider, preferencesProvider);
    }
}
