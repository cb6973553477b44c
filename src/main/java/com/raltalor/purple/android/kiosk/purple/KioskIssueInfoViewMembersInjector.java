/*
 * Holds providers for twelve dependencies of a KioskIssueInfoView and offers one static setter per
 * dependency that writes a given value into a field of the view. Each setter uses only its
 * arguments, not the stored providers, so the setters can be called in any order. initialize is
 * the only method that calls into the view rather than assigning a field. Several setter names
 * differ from the field they fill; for example, setAnalytics writes urlBuilderFactory and
 * setKioskFactory writes navigator, so go by the field that is written.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import javax.inject.Provider;

public final class KioskIssueInfoViewMembersInjector {
    private final Provider<KioskManagerImpl> dataStore;
    private final Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivityManager;
    private final Provider<IssueStorage> kioskCallbacks;
    private final Provider<com.raltalor.purple.android.commons.network.ApiUrlBuilder> analytics;
    private final Provider<KioskAppConfig> kioskPresenter;
    private final Provider<StoreManager> kioskSettings;
    private final Provider<com.raltalor.purple.android.app.ActionUrlManager> actionUrlManager;
    private final Provider<KioskFragmentFactory> kioskAdapter;
    private final Provider<EntitlementManager> entitlementManager;
    private final Provider<KioskApplication> kioskFactory;
    private final Provider<com.raltalor.purple.android.app.SettingsManager> appSettings;
    private final Provider<DownloadState> kioskBuilder;

    /**
     * Stores each Provider as given; nothing is fetched from them here, so construction creates no
     * dependency.
     */
    public KioskIssueInfoViewMembersInjector(
            Provider<KioskManagerImpl> dataStore,
            Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivityManager,
            Provider<IssueStorage> kioskCallbacks,
            Provider<com.raltalor.purple.android.commons.network.ApiUrlBuilder> analytics,
            Provider<KioskAppConfig> kioskPresenter,
            Provider<StoreManager> kioskSettings,
            Provider<com.raltalor.purple.android.app.ActionUrlManager> actionUrlManager,
            Provider<KioskFragmentFactory> kioskAdapter,
            Provider<EntitlementManager> entitlementManager,
            Provider<KioskApplication> kioskFactory,
            Provider<com.raltalor.purple.android.app.SettingsManager> appSettings,
            Provider<DownloadState> kioskBuilder) {
        this.dataStore = dataStore;
        this.connectivityManager = connectivityManager;
        this.kioskCallbacks = kioskCallbacks;
        this.analytics = analytics;
        this.kioskPresenter = kioskPresenter;
        this.kioskSettings = kioskSettings;
        this.actionUrlManager = actionUrlManager;
        this.kioskAdapter = kioskAdapter;
        this.entitlementManager = entitlementManager;
        this.kioskFactory = kioskFactory;
        this.appSettings = appSettings;
        this.kioskBuilder = kioskBuilder;
    }

    /**
     * Writes kioskManager, not a field named dataStore.
     */
    public static void setDataStore(KioskIssueInfoView instance, KioskManagerImpl dataStore) {
        instance.kioskManager = dataStore;
    }

    public static void setConnectivityManager(KioskIssueInfoView instance,
                                              com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor connectivityManager) {
        instance.connectivityMonitor = connectivityManager;
    }

    /**
     * The IssueStorage goes into issueStateManager.
     */
    public static void setKioskCallbacks(KioskIssueInfoView instance,
                                         IssueStorage kioskCallbacks) {
        instance.issueStateManager = kioskCallbacks;
    }

    /**
     * The ApiUrlBuilder goes into urlBuilderFactory, despite the analytics name.
     */
    public static void setAnalytics(KioskIssueInfoView instance,
                                    com.raltalor.purple.android.commons.network.ApiUrlBuilder analytics) {
        instance.urlBuilderFactory = analytics;
    }

    /**
     * Writes the KioskAppConfig into the view's appSettings field, while setAppSettings below
     * writes settingsManager.
     */
    public static void setKioskPresenter(KioskIssueInfoView instance, KioskAppConfig appSettings) {
        instance.appSettings = appSettings;
    }

    /**
     * The StoreManager goes into purchaseHelper.
     */
    public static void setKioskSettings(KioskIssueInfoView instance, StoreManager purchaseHelper) {
        instance.purchaseHelper = purchaseHelper;
    }

    public static void setActionUrlManager(KioskIssueInfoView instance,
                                           com.raltalor.purple.android.app.ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    /**
     * The fragment factory goes into purchaseFragmentFactory.
     */
    public static void setKioskAdapter(KioskIssueInfoView instance,
                                       KioskFragmentFactory purchaseFragmentFactory) {
        instance.purchaseFragmentFactory = purchaseFragmentFactory;
    }

    public static void setEntitlementManager(KioskIssueInfoView instance,
                                             EntitlementManager entitlementManager) {
        instance.entitlementManager = entitlementManager;
    }

    /**
     * The KioskApplication goes into navigator.
     */
    public static void setKioskFactory(KioskIssueInfoView instance, KioskApplication navigator) {
        instance.navigator = navigator;
    }

    public static void setAppSettings(KioskIssueInfoView instance,
                                      com.raltalor.purple.android.app.SettingsManager settingsManager) {
        instance.settingsManager = settingsManager;
    }

    /**
     * The DownloadState goes into pendingIssueQueue.
     */
    public static void setKioskBuilder(KioskIssueInfoView instance,
                                       DownloadState pendingIssueQueue) {
        instance.pendingIssueQueue = pendingIssueQueue;
    }

    /**
     * Assigns nothing; it only calls disableFragmentBinding on the view.
     */
    public static void initialize(KioskIssueInfoView instance) {
        instance.disableFragmentBinding();
    }
}
