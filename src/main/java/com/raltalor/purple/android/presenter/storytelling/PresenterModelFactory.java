/*
 * Dagger factory for SharingManager. get and provide read an AppConfiguration and a KioskManager
 * from their Providers and hand them to IssuePagerFragmentModule.createPresenterModel, which
 * builds a new SharingManager. A null result is rejected. The factory keeps only the two
 * Providers, so create returns a new factory each time and each provide call yields a new
 * SharingManager.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.config.AppConfiguration;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PresenterModelFactory implements Factory {
    private final Provider<AppConfiguration> appConfigProvider;
    private final Provider<KioskManager> kioskManagerProvider;

    public PresenterModelFactory(Provider<AppConfiguration> appConfigProvider, Provider<KioskManager> kioskManagerProvider) {
        this.appConfigProvider = appConfigProvider;
        this.kioskManagerProvider = kioskManagerProvider;
    }

    @Override
    public Object get() {
        return provide();
    }

    public SharingManager provide() {
        return providePresenterModel(appConfigProvider, kioskManagerProvider);
    }

    public static SharingManager proxyProvidePresenterModel(AppConfiguration appConfig, KioskManager kioskManager) {
        // createPresenterModel always constructs a new object, so this check passes for every call
        // that returns normally.
        return Preconditions.checkNotNull(IssuePagerFragmentModule.createPresenterModel(appConfig, kioskManager), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PresenterModelFactory create(Provider<AppConfiguration> appConfigProvider, Provider<KioskManager> kioskManagerProvider) {
        return new PresenterModelFactory(appConfigProvider, kioskManagerProvider);
    }

    public static SharingManager providePresenterModel(Provider<AppConfiguration> appConfigProvider, Provider<KioskManager> kioskManagerProvider) {
        // Both Providers are read at call time, AppConfiguration first and then KioskManager.
        return proxyProvidePresenterModel(appConfigProvider.get(), kioskManagerProvider.get());
    }
}
