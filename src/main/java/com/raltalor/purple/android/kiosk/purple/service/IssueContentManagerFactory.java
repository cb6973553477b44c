package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.UriResolver;

import dagger.a.d;

public final class IssueContentManagerFactory implements d<IssueContentManager> {
    private final javax.a.a_2<ContentManager> contentManagerProvider;
    private final javax.a.a_2<KioskAppConfig> settingsProvider;
    private final javax.a.a_2<UriResolver> uriProviderProvider;
    private final javax.a.a_2<SettingsManager> preferencesProvider;

    public IssueContentManagerFactory(javax.a.a_2<ContentManager> contentManagerProvider, javax.a.a_2<KioskAppConfig> settingsProvider, javax.a.a_2<UriResolver> uriProviderProvider, javax.a.a_2<SettingsManager> preferencesProvider) {
        this.contentManagerProvider = contentManagerProvider;
        this.settingsProvider = settingsProvider;
        this.uriProviderProvider = uriProviderProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public IssueContentManager get() {
        return provideInstance(contentManagerProvider, settingsProvider, uriProviderProvider, preferencesProvider);
    }

    public static IssueContentManager provideInstance(javax.a.a_2<ContentManager> contentManagerProvider, javax.a.a_2<KioskAppConfig> settingsProvider, javax.a.a_2<UriResolver> uriProviderProvider, javax.a.a_2<SettingsManager> preferencesProvider) {
        return new IssueContentManager(contentManagerProvider.get(), settingsProvider.get(), uriProviderProvider.get(), preferencesProvider.get());
    }

    public static IssueContentManagerFactory create(javax.a.a_2<ContentManager> contentManagerProvider, javax.a.a_2<KioskAppConfig> settingsProvider, javax.a.a_2<UriResolver> uriProviderProvider, javax.a.a_2<SettingsManager> preferencesProvider) {
        return new IssueContentManagerFactory(contentManagerProvider, settingsProvider, uriProviderProvider, preferencesProvider);
    }
}
