/*
 * Builds a PurpleContentProvider for the module's content id on top of the IssueStorage taken from
 * an injected Provider. get() calls provideInstance, which resolves the storage and hands it to
 * proxyProvidePurpleContentProvider. The module constructs a new provider object on each call, so
 * any sharing has to come from wrapping this factory, as the storytelling component does with
 * DoubleCheck. A null from the module is turned into a NullPointerException.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.kiosk.IssueStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PurpleContentProviderFactory implements Factory<PurpleContentProvider> {
    private final ContentLoaderModule module;
    private final Provider<IssueStorage> issueContentManagerProvider;

    public PurpleContentProviderFactory(ContentLoaderModule module, Provider<IssueStorage> issueContentManagerProvider) {
        this.module = module;
        this.issueContentManagerProvider = issueContentManagerProvider;
    }

    @Override
    public PurpleContentProvider get() {
        return provideInstance(module, issueContentManagerProvider);
    }

    public static PurpleContentProvider provideInstance(ContentLoaderModule module, Provider<IssueStorage> issueContentManagerProvider) {
        return proxyProvidePurpleContentProvider(module, issueContentManagerProvider.get());
    }

    public static PurpleContentProviderFactory create(ContentLoaderModule module, Provider<IssueStorage> issueContentManagerProvider) {
        return new PurpleContentProviderFactory(module, issueContentManagerProvider);
    }

    public static PurpleContentProvider proxyProvidePurpleContentProvider(ContentLoaderModule instance, IssueStorage issueContentManager) {
        return Preconditions.checkNotNull(instance.providePurpleContentProvider(issueContentManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
