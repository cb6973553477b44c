package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;

import java.util.List;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IssueIdsFactory implements Factory<List<String>> {
    private final PresenterModule module;
    private final Provider<Activity> activityProvider;

    public IssueIdsFactory(PresenterModule module, Provider<Activity> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    @Override
    public List<String> get() {
        return provideInstance(module, activityProvider);
    }

    public static List<String> provideInstance(PresenterModule module, Provider<Activity> activityProvider) {
        return proxyIssueIds(module, activityProvider.get());
    }

    public static IssueIdsFactory create(PresenterModule module, Provider<Activity> activityProvider) {
        return new IssueIdsFactory(module, activityProvider);
    }

    public static List<String> proxyIssueIds(PresenterModule instance, Activity activity) {
        return Preconditions.checkNotNull(instance.issueIds(activity), "Cannot return null from a non-@Nullable @Provides method");
    }
}
