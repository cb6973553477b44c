package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CurrentIssueIdHandlerFactory implements Factory<String> {
    private final PresenterModule module;
    private final Provider<Activity> activityProvider;

    public CurrentIssueIdHandlerFactory(PresenterModule module, Provider<Activity> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    @Override
    public String get() {
        return provideInstance(module, activityProvider);
    }

    public static String provideInstance(PresenterModule module, Provider<Activity> activityProvider) {
        return proxyCurrentIssueId(module, activityProvider.get());
    }

    public static CurrentIssueIdHandlerFactory create(PresenterModule module, Provider<Activity> activityProvider) {
        return new CurrentIssueIdHandlerFactory(module, activityProvider);
    }

    public static String proxyCurrentIssueId(PresenterModule instance, Activity activity) {
        return Preconditions.checkNotNull(instance.currentIssueId(activity), "Cannot return null from a non-@Nullable @Provides method");
    }
}
