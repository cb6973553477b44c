/*
 * Exposes the PresenterScope from a PresenterModule through Dagger's Factory interface; get,
 * provide and provideInstance all end in proxyPresenterScope, which calls presenterScope() on the
 * module each time without caching.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.presenter.PresenterScope;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentPresenterFactory implements Factory {
    private final PresenterModule module;

    public ContentPresenterFactory(PresenterModule module) {
        this.module = module;
    }

    public PresenterScope provide() {
        return provideInstance(module);
    }

    public static PresenterScope provideInstance(PresenterModule instance) {
        return proxyPresenterScope(instance);
    }

    public static ContentPresenterFactory create(PresenterModule module) {
        return new ContentPresenterFactory(module);
    }

    public static PresenterScope proxyPresenterScope(PresenterModule instance) {
        // A null scope from the module raises a NullPointerException with this message rather than
        // being handed to the caller.
        return Preconditions.checkNotNull(instance.presenterScope(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
