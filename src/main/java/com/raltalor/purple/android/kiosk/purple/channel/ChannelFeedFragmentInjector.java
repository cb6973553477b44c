/*
 * Holds javax.inject Providers for the fragment's dependencies and offers static methods that
 * assign ChannelFeedFragment's package-private fields directly, so the class must stay in the
 * fragment's package. The constructor only stores the providers and never calls get on them. Each
 * static method writes one field and nothing else. The fragment reads these fields from onCreate
 * onward, where fragmentFactory, contentRouter and articleCache go into the adapter and config
 * managers, so they must be assigned before onCreate runs.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

public final class ChannelFeedFragmentInjector {

    private final javax.inject.Provider<de.psdev.asyncotto.EventBus> channelsLoaderProvider;

    private final javax.inject.Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final javax.inject.Provider<ConnectivityMonitor> networkMonitorProvider;

    private final javax.inject.Provider<KioskManagerImpl> kioskFeedLoaderProvider;

    private final javax.inject.Provider<PersistentDataService> preferencesProvider;

    private final javax.inject.Provider<KioskApplication> kioskNavigatorProvider;

    private final javax.inject.Provider<StoreManager> articleFilterProvider;

    private final javax.inject.Provider<FontManager> contentRouterProvider;

    private final javax.inject.Provider<KioskFragmentFactory> fragmentFactoryProvider;

    private final javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider;

    private final javax.inject.Provider<ErrorReporter> articleCacheProvider;

    private final javax.inject.Provider<AppTracker> loadingIndicatorProvider;
    
    public ChannelFeedFragmentInjector(javax.inject.Provider<de.psdev.asyncotto.EventBus> channelsLoaderProvider, 
                                javax.inject.Provider<ViewModelProvider.Factory> viewModelFactoryProvider, 
                                javax.inject.Provider<ConnectivityMonitor> networkMonitorProvider, 
                                javax.inject.Provider<KioskManagerImpl> kioskFeedLoaderProvider, 
                                javax.inject.Provider<PersistentDataService> preferencesProvider, 
                                javax.inject.Provider<KioskApplication> kioskNavigatorProvider, 
                                javax.inject.Provider<StoreManager> articleFilterProvider, 
                                javax.inject.Provider<FontManager> contentRouterProvider, 
                                javax.inject.Provider<KioskFragmentFactory> fragmentFactoryProvider, 
                                javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider, 
                                javax.inject.Provider<ErrorReporter> articleCacheProvider, 
                                javax.inject.Provider<AppTracker> loadingIndicatorProvider) {  
        this.channelsLoaderProvider = channelsLoaderProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.networkMonitorProvider = networkMonitorProvider;
        this.kioskFeedLoaderProvider = kioskFeedLoaderProvider;
        this.preferencesProvider = preferencesProvider;
        this.kioskNavigatorProvider = kioskNavigatorProvider;
        this.articleFilterProvider = articleFilterProvider;
        this.contentRouterProvider = contentRouterProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.articleCacheProvider = articleCacheProvider;
        this.loadingIndicatorProvider = loadingIndicatorProvider;
    }

    /**
     * Registered for connectivity callbacks in onStart, and read by onRefresh,
     * onPageScrollStateChanged and setRefreshingState to decide whether pull-to-refresh is
     * allowed.
     */
    public static void injectNetworkMonitor(ChannelFeedFragment instance, ConnectivityMonitor networkMonitor) {
        instance.networkMonitor = networkMonitor;
    }

    /**
     * The fragment listens to it from onStart to onStop, calls refresh on a pull and asks
     * isSyncInProgress to keep the spinner running.
     */
    public static void injectKioskFeedLoader(ChannelFeedFragment instance, KioskManagerImpl kioskFeedLoader) {
        instance.kioskFeedLoader = kioskFeedLoader;
    }

    /**
     * Stores and restores the flag that marks the channel feed tutorial as finished.
     */
    public static void injectPreferences(ChannelFeedFragment instance, PersistentDataService preferences) {
        instance.preferences = preferences;
    }

    /**
     * The fragment calls getKiosk, getMenu, openFragment and openContents on it.
     */
    public static void injectKioskNavigator(ChannelFeedFragment instance, KioskApplication kioskNavigator) {
        instance.kioskNavigator = kioskNavigator;
    }

    /**
     * Passed to publication filtering and to the article access checks.
     */
    public static void injectArticleFilter(ChannelFeedFragment instance, StoreManager articleFilter) {
        instance.articleFilter = articleFilter;
    }

    /**
     * Given to both config managers built in onCreate.
     */
    public static void injectContentRouter(ChannelFeedFragment instance, FontManager contentRouter) {
        instance.contentRouter = contentRouter;
    }

    /**
     * Used by the pager adapter to build pages and by the fragment to create the home fragment.
     */
    public static void injectFragmentFactory(ChannelFeedFragment instance, KioskFragmentFactory fragmentFactory) {
        instance.fragmentFactory = fragmentFactory;
    }

    /**
     * The fragment adds itself as an action URL handler in onResume and removes itself in onPause.
     */
    public static void injectActionUrlManager(ChannelFeedFragment instance, ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    /**
     * Given to both config managers built in onCreate, next to contentRouter.
     */
    public static void injectArticleCache(ChannelFeedFragment instance, ErrorReporter articleCache) {
        instance.articleCache = articleCache;
    }

    /**
     * Shown and hidden by the fragment as its user visibility and pause state change.
     */
    public static void injectLoadingIndicator(ChannelFeedFragment instance, AppTracker loadingIndicator) {
        instance.loadingIndicator = loadingIndicator;
    }
}
