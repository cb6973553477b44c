/*
 * Supplies a ContentBundleLoader by asking a ContentLoaderModule to adapt a
 * PurpleContentBundleLoader taken from an injected Provider. get() delegates to the static
 * provideInstance, which resolves that dependency and passes it to
 * proxyProvideContentBundleLoader. The static forms let a component build the value without
 * keeping a factory instance. A null result from the module fails with a NullPointerException and
 * is never handed out.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.commons.view.webview.PurpleContentBundleLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentBundleLoaderFactory implements Factory<ContentBundleLoader> {
    private final ContentLoaderModule module;
    private final Provider<PurpleContentBundleLoader> purpleContentBundleLoaderProvider;

    public ContentBundleLoaderFactory(ContentLoaderModule module, Provider<PurpleContentBundleLoader> purpleContentBundleLoaderProvider) {
        this.module = module;
        this.purpleContentBundleLoaderProvider = purpleContentBundleLoaderProvider;
    }

    @Override
    public ContentBundleLoader get() {
        return provideInstance(module, purpleContentBundleLoaderProvider);
    }

    public static ContentBundleLoader provideInstance(ContentLoaderModule module, Provider<PurpleContentBundleLoader> purpleContentBundleLoaderProvider) {
        // The provider is queried again on every call and nothing is cached here, so whether
        // callers share one loader depends on how the passed provider is scoped.
        return proxyProvideContentBundleLoader(module, purpleContentBundleLoaderProvider.get());
    }

    public static ContentBundleLoaderFactory create(ContentLoaderModule module, Provider<PurpleContentBundleLoader> purpleContentBundleLoaderProvider) {
        return new ContentBundleLoaderFactory(module, purpleContentBundleLoaderProvider);
    }

    public static ContentBundleLoader proxyProvideContentBundleLoader(ContentLoaderModule instance, PurpleContentBundleLoader purpleContentBundleLoader) {
        return Preconditions.checkNotNull(instance.provideContentBundleLoader(purpleContentBundleLoader), "Cannot return null from a non-@Nullable @Provides method");
    }
}
