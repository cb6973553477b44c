/*
 * Supplies the content name String held by a ContentLoaderModule. get() delegates through
 * provideInstance to proxyProvideContentName, which turns a null name into a NullPointerException
 * rather than injecting it; no value is cached, so every get() reads the module again.
 */
package com.raltalor.purple.android.presenter.storytelling;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentNameFactory implements Factory<String> {
    private final ContentLoaderModule module;

    public ContentNameFactory(ContentLoaderModule module) {
        this.module = module;
    }

    @Override
    public String get() {
        return provideInstance(module);
    }

    public static String provideInstance(ContentLoaderModule module) {
        return proxyProvideContentName(module);
    }

    public static ContentNameFactory create(ContentLoaderModule module) {
        return new ContentNameFactory(module);
    }

    public static String proxyProvideContentName(ContentLoaderModule instance) {
        return Preconditions.checkNotNull(instance.provideContentName(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
