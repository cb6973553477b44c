/*
 * Holds providers for twelve dependencies and offers static setters that write values into fields
 * of a KioskPublicationIssuesFragment. There are ten setters. Each assigns one field from its
 * argument without touching the providers, so their order does not matter. Setter names follow the
 * provider names while the fields have other names, so the target field is noted below where the
 * two differ.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.StoreManager;

import javax.inject.Provider;

public final class KioskMembersInjector {
    private final Provider<de.psdev.asyncotto.EventBus> eventBus;
    private final Provider<android.arch.lifecycle.ViewModelProvider.Factory> viewModelFactory;
    private final Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivityManager;
    private final Provider<KioskManagerImpl> dataStore;
    private final Provider<IssueStorage> kioskCallbacks;
    private final Provider<KioskAppConfig> kioskPresenter;
    private final Provider<KioskApplication> kioskFactory;
    private final Provider<StoreManager> kioskSettings;
    private final Provider<KioskFragmentFactory> kioskAdapter;
    private final Provider<PersistentDataService> preferences;
    private final Provider<com.raltalor.purple.android.app.ActionUrlManager> actionUrlManager;
    private final Provider<com.raltalor.purple.android.kiosk.KioskEventBus> kioskNavigator;

    /**
     * Stores each Provider as given; nothing is fetched from them here.
     */
    public KioskMembersInjector(
            Provider<de.psdev.asyncotto.EventBus> eventBus,
            Provider<android.arch.lifecycle.ViewModelProvider.Factory> viewModelFactory,
            Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivityManager,
            Provider<KioskManagerImpl> dataStore,
            Provider<IssueStorage> kioskCallbacks,
            Provider<KioskAppConfig> kioskPresenter,
            Provider<KioskApplication> kioskFactory,
            Provider<StoreManager> kioskSettings,
            Provider<KioskFragmentFactory> kioskAdapter,
            Provider<PersistentDataService> preferences,
            Provider<com.raltalor.purple.android.app.ActionUrlManager> actionUrlManager,
            Provider<com.raltalor.purple.android.kiosk.KioskEventBus> kioskNavigator) {
        this.eventBus = eventBus;
        this.viewModelFactory = viewModelFactory;
        this.connectivityManager = connectivityManager;
        this.dataStore = dataStore;
        this.kioskCallbacks = kioskCallbacks;
        this.kioskPresenter = kioskPresenter;
        this.kioskFactory = kioskFactory;
        this.kioskSettings = kioskSettings;
        this.kioskAdapter = kioskAdapter;
        this.preferences = preferences;
        this.actionUrlManager = actionUrlManager;
        this.kioskNavigator = kioskNavigator;
    }

    public static void setConnectivityManager(KioskPublicationIssuesFragment instance,
                                              com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor connectivityManager) {
        // Writes networkMonitor.
        instance.networkMonitor = connectivityManager;
    }

    public static void setDataStore(KioskPublicationIssuesFragment instance, KioskManagerImpl dataStore) {
        // The KioskManagerImpl goes into syncController.
        instance.syncController = dataStore;
    }

    public static void setKioskCallbacks(KioskPublicationIssuesFragment instance,
                                         IssueStorage kioskCallbacks) {
        // The IssueStorage goes into connectionChecker.
        instance.connectionChecker = kioskCallbacks;
    }

    public static void setKioskPresenter(KioskPublicationIssuesFragment instance, KioskAppConfig settings) {
        // Writes the fragment's settings field.
        instance.settings = settings;
    }

    public static void setKioskFactory(KioskPublicationIssuesFragment instance, KioskApplication activityNavigator) {
        // Writes activityNavigator.
        instance.activityNavigator = activityNavigator;
    }

    public static void setKioskSettings(KioskPublicationIssuesFragment instance,
                                        StoreManager purchaseController) {
        // The StoreManager goes into purchaseController.
        instance.purchaseController = purchaseController;
    }

    public static void setKioskAdapter(KioskPublicationIssuesFragment instance,
                                       KioskFragmentFactory fragmentFactory) {
        // Writes fragmentFactory.
        instance.fragmentFactory = fragmentFactory;
    }

    public static void setResourceHelper(KioskPublicationIssuesFragment instance,
                                         PersistentDataService resourceHelper) {
        // The PersistentDataService, the same type the preferences provider holds, goes into
        // resourceHelper.
        instance.resourceHelper = resourceHelper;
    }

    public static void setActionUrlManager(KioskPublicationIssuesFragment instance,
                                           com.raltalor.purple.android.app.ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    public static void setKioskNavigator(KioskPublicationIssuesFragment instance, KioskEventBus navigator) {
        // The KioskEventBus goes into the fragment's navigator field.
        instance.navigator = navigator;
    }
}
