/*
 * Supplies the content id String held by a ContentLoaderModule. get() and provideInstance both end
 * in proxyProvideContentId, which rejects a null id with a NullPointerException; nothing is
 * cached, so each get() reads the module again.
 */
package com.raltalor.purple.android.presenter.storytelling;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentIdFactory implements Factory<String> {
    private final ContentLoaderModule module;

    public ContentIdFactory(ContentLoaderModule module) {
        this.module = module;
    }

    @Override
    public String get() {
        return provideInstance(module);
    }

    public static String provideInstance(ContentLoaderModule module) {
        return proxyProvideContentId(module);
    }

    public static ContentIdFactory create(ContentLoaderModule module) {
        return new ContentIdFactory(module);
    }

    public static String proxyProvideContentId(ContentLoaderModule instance) {
        return Preconditions.checkNotNull(instance.provideContentId(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
