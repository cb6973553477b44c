package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.kiosk.IssueStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IssueContentManagerFactory implements Factory<IssueStorage> {
    private final PresenterModule module;

    public IssueContentManagerFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public IssueStorage get() {
        return provideInstance(module);
    }

    public static IssueStorage provideInstance(PresenterModule module) {
        return proxyIssueContentManager(module);
    }

    public static IssueContentManagerFactory create(PresenterModule module) {
        return new IssueContentManagerFactory(module);
    }

    public static IssueStorage proxyIssueContentManager(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.issueContentManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
