/*
 * Assigns BrowserFragment's dependencies by writing directly to its package-private fields. The
 * constructor keeps eight providers. The static inject methods each take an already-obtained value
 * and write one field, so they work without an injector instance.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;

import javax.inject.Provider;

public final class BrowserFragmentMembersInjector {

    private final Provider<TrackingManager> trackingProvider;

    private final Provider<ViewModelFactory> contentCacheProvider;

    private final Provider<MetadataManager> appSettingsProvider;

    private final Provider<KioskApplication> kioskContextProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    private final Provider<StoreManager> kioskSettingsProvider;

    private final Provider<KioskManager> kioskManagerProvider;

    private final Provider<ConnectivityMonitor> connectivityMonitorProvider;


    /**
     * Only stores the providers; get is never called here, so no dependency is created during
     * construction.
     */
    public BrowserFragmentMembersInjector(Provider<TrackingManager> trackingProvider,
                                          Provider<ViewModelFactory> contentCacheProvider,
                                          Provider<MetadataManager> appSettingsProvider,
                                          Provider<KioskApplication> kioskContextProvider,
                                          Provider<ActionUrlManager> actionUrlManagerProvider,
                                          Provider<StoreManager> kioskSettingsProvider,
                                          Provider<KioskManager> kioskManagerProvider,
                                          Provider<ConnectivityMonitor> connectivityMonitorProvider) {
        this.trackingProvider = trackingProvider;
        this.contentCacheProvider = contentCacheProvider;
        this.appSettingsProvider = appSettingsProvider;
        this.kioskContextProvider = kioskContextProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.kioskSettingsProvider = kioskSettingsProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
    }

    /**
     * Nothing checks for null, so a null argument leaves the field null. BrowserFragment
     * dereferences connectivityMonitor in onStart and setUpWebView, and kioskManager and
     * kioskContext when it intercepts content URLs.
     */
    public static void injectAppSettings(final BrowserFragment instance, final MetadataManager appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectKioskContext(final BrowserFragment instance, final KioskApplication kioskContext) {
        instance.kioskContext = kioskContext;
    }

    public static void injectActionUrlManager(final BrowserFragment instance,
            final ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    public static void injectKioskSettings(final BrowserFragment instance, final StoreManager kioskSettings) {
        instance.kioskSettings = kioskSettings;
    }

    /**
     * Read by BrowserWebViewClient to look up issue details for content URLs.
     */
    public static void injectKioskManager(final BrowserFragment instance, final KioskManager kioskManager) {
        instance.kioskManager = kioskManager;
    }

    public static void injectConnectivityMonitor(final BrowserFragment instance,
            final ConnectivityMonitor connectivityMonitor) {
        // Must be assigned before onViewCreated, because setUpWebView asks it for the current
        // connection state.
        instance.connectivityMonitor = connectivityMonitor;
    }

}
