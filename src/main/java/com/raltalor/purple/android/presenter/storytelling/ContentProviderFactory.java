/*
 * Supplies the generic ContentProvider by fetching a PurpleContentProvider from its Provider and
 * passing it to the module, which returns it as the ContentProvider binding. get() runs
 * provideInstance, which resolves the dependency and calls proxyProvideContentProvider; the static
 * methods let a component build the value without holding a factory. A null from the module
 * becomes a NullPointerException.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.content.ContentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentProviderFactory implements Factory<ContentProvider> {
    private final ContentLoaderModule module;
    private final Provider<PurpleContentProvider> purpleContentProviderProvider;

    public ContentProviderFactory(ContentLoaderModule module, Provider<PurpleContentProvider> purpleContentProviderProvider) {
        this.module = module;
        this.purpleContentProviderProvider = purpleContentProviderProvider;
    }

    @Override
    public ContentProvider get() {
        return provideInstance(module, purpleContentProviderProvider);
    }

    public static ContentProvider provideInstance(ContentLoaderModule module, Provider<PurpleContentProvider> purpleContentProviderProvider) {
        // The provider is asked on every call; the storytelling component wraps it in DoubleCheck,
        // so there the same PurpleContentProvider comes back each time.
        return proxyProvideContentProvider(module, purpleContentProviderProvider.get());
    }

    public static ContentProviderFactory create(ContentLoaderModule module, Provider<PurpleContentProvider> purpleContentProviderProvider) {
        return new ContentProviderFactory(module, purpleContentProviderProvider);
    }

    public static ContentProvider proxyProvideContentProvider(ContentLoaderModule instance, PurpleContentProvider purpleContentProvider) {
        return Preconditions.checkNotNull(instance.provideContentProvider(purpleContentProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
