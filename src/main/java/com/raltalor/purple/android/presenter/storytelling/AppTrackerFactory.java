package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.tracking.AppTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppTrackerFactory implements Factory<AppTracker> {
    private final PresenterModule module;

    public AppTrackerFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public AppTracker get() {
        return provideInstance(module);
    }

    public static AppTracker provideInstance(PresenterModule module) {
        return proxyAppTracker(module);
    }

    public static AppTrackerFactory create(PresenterModule module) {
        return new AppTrackerFactory(module);
    }

    public static AppTracker proxyAppTracker(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.appTracker(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
