package com.raltalor.purple.android.kiosk.purple.channel;

import android.arch.lifecycle.t;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.error.ErrorReporter;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

public final class ChannelFeedFragmentInjector {

    private final javax.a.a_2<de.psdev.a.a_2> channelsLoaderProvider;

    private final javax.a.a_2<t.b_2> viewModelFactoryProvider;

    private final javax.a.a_2<ConnectivityMonitor> networkMonitorProvider;

    private final javax.a.a_2<KioskManagerImpl> kioskFeedLoaderProvider;

    private final javax.a.a_2<PersistentDataService> preferencesProvider;

    private final javax.a.a_2<KioskApplication> kioskNavigatorProvider;

    private final javax.a.a_2<StoreManager> articleFilterProvider;

    private final javax.a.a_2<FontManager> contentRouterProvider;

    private final javax.a.a_2<KioskFragmentFactory> fragmentFactoryProvider;

    private final javax.a.a_2<ActionUrlManager> actionUrlManagerProvider;

    private final javax.a.a_2<ErrorReporter> articleCacheProvider;

    private final javax.a.a_2<AppTracker> loadingIndicatorProvider;
    
    public ChannelFeedFragmentInjector(javax.a.a_2<de.psdev.a.a_2> channelsLoaderProvider, 
                                javax.a.a_2<t.b_2> viewModelFactoryProvider, 
                                javax.a.a_2<ConnectivityMonitor> networkMonitorProvider, 
                                javax.a.a_2<KioskManagerImpl> kioskFeedLoaderProvider, 
                                javax.a.a_2<PersistentDataService> preferencesProvider, 
                                javax.a.a_2<KioskApplication> kioskNavigatorProvider, 
                                javax.a.a_2<StoreManager> articleFilterProvider, 
                                javax.a.a_2<FontManager> contentRouterProvider, 
                                javax.a.a_2<KioskFragmentFactory> fragmentFactoryProvider, 
                                javax.a.a_2<ActionUrlManager> actionUrlManagerProvider, 
                                javax.a.a_2<ErrorReporter> articleCacheProvider, 
                                javax.a.a_2<AppTracker> loadingIndicatorProvider) {  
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

    public static void injectNetworkMonitor(ChannelFeedFragment instance, ConnectivityMonitor networkMonitor) {
        instance.networkMonitor = networkMonitor;
    }

    public static void injectKioskFeedLoader(ChannelFeedFragment instance, KioskManagerImpl kioskFeedLoader) {
        instance.kioskFeedLoader = kioskFeedLoader;
    }

    public static void injectPreferences(ChannelFeedFragment instance, PersistentDataService preferences) {
        instance.preferences = preferences;
    }

    public static void injectKioskNavigator(ChannelFeedFragment instance, KioskApplication kioskNavigator) {
        instance.kioskNavigator = kioskNavigator;
    }

    public static void injectArticleFilter(ChannelFeedFragment instance, StoreManager articleFilter) {
        instance.articleFilter = articleFilter;
    }

    public static void injectContentRouter(ChannelFeedFragment instance, FontManager contentRouter) {
        instance.contentRouter = contentRouter;
    }

    public static void injectFragmentFactory(ChannelFeedFragment instance, KioskFragmentFactory fragmentFactory) {
        instance.fragmentFactory = fragmentFactory;
    }

    public static void injectActionUrlManager(ChannelFeedFragment instance, ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    public static void injectArticleCache(ChannelFeedFragment instance, ErrorReporter articleCache) {
        instance.articleCache = articleCache;
    }

    public static void injectLoadingIndicator(ChannelFeedFragment instance, AppTracker loadingIndicator) {
        instance.loadingIndicator = loadingIndicator;
    }
}
