package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppMenuFragmentViewModelFactory implements Factory<AppMenuFragmentViewModel> {

    private final Provider<AppMenuManager> appMenuManagerProvider;

    private final Provider<AppConfig> appConfigProvider;

    private final Provider<TrackingManager> trackingManagerProvider;

    public AppMenuFragmentViewModelFactory(Provider<AppMenuManager> appMenuManagerProvider,
            Provider<AppConfig> appConfigProvider, Provider<TrackingManager> trackingManagerProvider) {
        this.appMenuManagerProvider = appMenuManagerProvider;
        this.appConfigProvider = appConfigProvider;
        this.trackingManagerProvider = trackingManagerProvider;
    }

    @Override
    public AppMenuFragmentViewModel get() {
        return new AppMenuFragmentViewModel(appMenuManagerProvider.get(), appConfigProvider.get(), trackingManagerProvider.get());
    }

    public static AppMenuFragmentViewModelFactory create(Provider<AppMenuManager> appMenuManagerProvider,
            Provider<AppConfig> appConfigProvider, Provider<TrackingManager> trackingManagerProvider) {
        return new AppMenuFragmentViewModelFactory(appMenuManagerProvider, appConfigProvider, trackingManagerProvider);
    }
}
