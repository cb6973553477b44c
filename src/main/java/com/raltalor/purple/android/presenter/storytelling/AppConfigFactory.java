package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.config.AppConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppConfigFactory implements Factory<AppConfiguration> {
    private final PresenterModule module;

    public AppConfigFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public AppConfiguration get() {
        return provideInstance(module);
    }

    public static AppConfiguration provideInstance(PresenterModule module) {
        return proxyAppConfig(module);
    }

    public static AppConfigFactory create(PresenterModule module) {
        return new AppConfigFactory(module);
    }

    public static AppConfiguration proxyAppConfig(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.appConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
