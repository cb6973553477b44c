/*
 * Supplies the AppComponent held by a PresenterModule through Dagger's Factory interface: get,
 * provide and provideInstance all end in proxyAppComponent, which asks the module's appComponent()
 * on every call.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.AppComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppFactory implements Factory {
    private final PresenterModule module;

    public AppFactory(PresenterModule module) {
        this.module = module;
    }

    public AppComponent provide() {
        return provideInstance(module);
    }

    public static AppComponent provideInstance(PresenterModule instance) {
        return proxyAppComponent(instance);
    }

    public static AppFactory create(PresenterModule module) {
        return new AppFactory(module);
    }

    public static AppComponent proxyAppComponent(PresenterModule instance) {
        // Preconditions.checkNotNull throws a NullPointerException with this message if the module
        // returns null, so callers never receive null.
        return Preconditions.checkNotNull(instance.appComponent(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
