/*
 * Builds ChannelArticleContentLoaderFragmentViewModel instances for Dagger from seven providers
 * stored at construction. A caller gets a factory from create or the constructor, then calls get.
 * get goes through provideInstance to the static createInstance, which pulls one value from every
 * provider and passes them in order to the view model constructor. Nothing is cached, so each get
 * builds a new view model from whatever the providers return at that moment.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import com.raltalor.purple.android.commons.d.FileCache;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChannelArticleContentLoaderFragmentViewModel_Factory implements Factory<ChannelArticleContentLoaderFragmentViewModel> {
    private final Provider<KioskManager> kioskManagerProvider;

    private final Provider<ContentBundleLoader> webViewClientProvider;

    private final Provider<IssueStorage> kioskProvider;

    private final Provider<StoreManager> kioskStateProvider;

    private final Provider<FileCache> contentPreferencesProvider;

    private final Provider<ConnectivityMonitor> connectivityProvider;

    /**
     * Supplies a plain String, which is passed as the seventh and last constructor argument of the
     * view model.
     */
    private final Provider<String> baseUrlProvider;

    public ChannelArticleContentLoaderFragmentViewModel_Factory(Provider<KioskManager> kioskManagerProvider,
                                                                Provider<ContentBundleLoader> webViewClientProvider,
                                                                Provider<IssueStorage> kioskProvider, Provider<StoreManager> kioskStateProvider,
                                                                Provider<FileCache> contentPreferencesProvider, Provider<ConnectivityMonitor> connectivityProvider,
                                                                Provider<String> baseUrlProvider) {
        this.kioskManagerProvider = kioskManagerProvider;
        this.webViewClientProvider = webViewClientProvider;
        this.kioskProvider = kioskProvider;
        this.kioskStateProvider = kioskStateProvider;
        this.contentPreferencesProvider = contentPreferencesProvider;
        this.connectivityProvider = connectivityProvider;
        this.baseUrlProvider = baseUrlProvider;
    }

    @Override
    public ChannelArticleContentLoaderFragmentViewModel get() {
        // Delegates to provideInstance, so get and provideInstance give the same result, and each
        // call returns a new object.
        return provideInstance();
    }

    public ChannelArticleContentLoaderFragmentViewModel provideInstance() {
        return createInstance(kioskManagerProvider,
                webViewClientProvider,
                kioskProvider,
                kioskStateProvider,
                contentPreferencesProvider,
                connectivityProvider,
                baseUrlProvider);
    }

    /**
     * Static form for callers that hold their own providers. Each provider's get is called exactly
     * once per view model. The positional order here must match the view model constructor's
     * parameter order.
     */
    public static ChannelArticleContentLoaderFragmentViewModel createInstance(
            Provider<KioskManager> kioskManagerProvider,
            Provider<ContentBundleLoader> webViewClientProvider,
            Provider<IssueStorage> kioskProvider,
            Provider<StoreManager> kioskStateProvider,
            Provider<FileCache> contentPreferencesProvider,
            Provider<ConnectivityMonitor> connectivityProvider,
            Provider<String> baseUrlProvider) {
        // Java evaluates these arguments left to right, so the providers are queried in this
        // order. If one throws, construction stops and the later providers are never queried.
        return new ChannelArticleContentLoaderFragmentViewModel(
                kioskManagerProvider.get(),
                webViewClientProvider.get(),
                kioskProvider.get(),
                kioskStateProvider.get(),
                contentPreferencesProvider.get(),
                connectivityProvider.get(),
                baseUrlProvider.get());
    }

    /**
     * Equivalent to calling the constructor. It neither calls get nor checks for null, so a null
     * provider only fails with a NullPointerException once get runs.
     */
    public static ChannelArticleContentLoaderFragmentViewModel_Factory create(
            Provider<KioskManager> kioskManagerProvider,
            Provider<ContentBundleLoader> webViewClientProvider,
            Provider<IssueStorage> kioskProvider,
            Provider<StoreManager> kioskStateProvider,
            Provider<FileCache> contentPreferencesProvider,
            Provider<ConnectivityMonitor> connectivityProvider,
            Provider<String> baseUrlProvider) {
        return new ChannelArticleContentLoaderFragmentViewModel_Factory(
                kioskManagerProvider,
                webViewClientProvider,
                kioskProvider,
                kioskStateProvider,
                contentPreferencesProvider,
                connectivityProvider,
                baseUrlProvider);
    }
}
