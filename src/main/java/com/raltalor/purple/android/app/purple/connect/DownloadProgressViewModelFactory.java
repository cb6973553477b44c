/*
 * Dagger factory that builds a DownloadProgressDialogFragmentViewModel from a ContentPackage
 * provider and a ContentManager provider. get delegates to getViewModel, which calls the static
 * provideViewModel; each call asks both providers for a value and constructs a new view model.
 */
package com.raltalor.purple.android.app.purple.connect;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadProgressViewModelFactory implements Factory {
    /**
     * The field named contentManagerProvider supplies the ContentPackage, and it is passed first
     * to the view model constructor.
     */
    private final Provider<ContentPackage> contentManagerProvider;
    private final Provider<ContentManager> contentRepositoryProvider;

    @Override
    public Object get() {
        return getViewModel();
    }

    public DownloadProgressViewModelFactory(Provider<ContentPackage> contentManagerProvider, Provider<ContentManager> contentRepositoryProvider) {
        this.contentManagerProvider = contentManagerProvider;
        this.contentRepositoryProvider = contentRepositoryProvider;
    }

    public DownloadProgressDialogFragmentViewModel getViewModel() {
        return provideViewModel(this.contentManagerProvider, this.contentRepositoryProvider);
    }

    public static DownloadProgressDialogFragmentViewModel provideViewModel(Provider<ContentPackage> contentManagerProvider, Provider<ContentManager> contentRepositoryProvider) {
        return new DownloadProgressDialogFragmentViewModel(contentManagerProvider.get(), contentRepositoryProvider.get());
    }

    /**
     * Only stores the providers; nothing is fetched from them until get or getViewModel is called.
     */
    public static DownloadProgressViewModelFactory create(Provider<ContentPackage> contentManagerProvider, Provider<ContentManager> contentRepositoryProvider) {
        return new DownloadProgressViewModelFactory(contentManagerProvider, contentRepositoryProvider);
    }
}
