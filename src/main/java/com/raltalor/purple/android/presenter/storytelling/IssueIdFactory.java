/*
 * Supplies the issue id that the ContentLoaderModule derives from its content id through
 * IdConverter. get() goes through provideInstance to proxyProvideIssueId, which rejects a null
 * result with a NullPointerException; the conversion runs again on each get(), since nothing is
 * cached here.
 */
package com.raltalor.purple.android.presenter.storytelling;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IssueIdFactory implements Factory<String> {
    private final ContentLoaderModule module;

    public IssueIdFactory(ContentLoaderModule module) {
        this.module = module;
    }

    @Override
    public String get() {
        return provideInstance(module);
    }

    public static String provideInstance(ContentLoaderModule module) {
        return proxyProvideIssueId(module);
    }

    public static IssueIdFactory create(ContentLoaderModule module) {
        return new IssueIdFactory(module);
    }

    public static String proxyProvideIssueId(ContentLoaderModule instance) {
        return Preconditions.checkNotNull(instance.provideIssueId(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
