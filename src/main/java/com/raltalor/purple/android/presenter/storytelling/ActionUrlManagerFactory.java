package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.ActionUrlManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActionUrlManagerFactory implements Factory<ActionUrlManager> {
    private final PresenterModule module;

    public ActionUrlManagerFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public ActionUrlManager get() {
        return provideInstance(module);
    }

    public static ActionUrlManager provideInstance(PresenterModule module) {
        return proxyActionUrlManager(module);
    }

    public static ActionUrlManagerFactory create(PresenterModule module) {
        return new ActionUrlManagerFactory(module);
    }

    public static ActionUrlManager proxyActionUrlManager(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.actionUrlManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
