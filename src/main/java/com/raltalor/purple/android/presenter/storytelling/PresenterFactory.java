/*
 * Provides the presenter package's AppComponent, a different type from the one AppFactory returns,
 * by asking the PresenterModule's presenterAppComponent() on every get or provide call.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.presenter.AppComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PresenterFactory implements Factory {
    private final PresenterModule module;

    public PresenterFactory(PresenterModule module) {
        this.module = module;
    }

    public AppComponent provide() {
        return provideInstance(module);
    }

    public static AppComponent provideInstance(PresenterModule instance) {
        return proxyPresenterAppComponent(instance);
    }

    public static PresenterFactory create(PresenterModule module) {
        return new PresenterFactory(module);
    }

    public static AppComponent proxyPresenterAppComponent(PresenterModule instance) {
        // Throws a NullPointerException with this message if presenterAppComponent() returns null,
        // so injection fails at once instead of passing null on.
        return Preconditions.checkNotNull(instance.presenterAppComponent(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
