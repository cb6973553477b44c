/*
 * Stores eighteen providers for a PurpleKioskFragment's dependencies and offers static setters
 * that each write one value into a field of a given fragment. The constructor only keeps the
 * providers, and none of the static setters reads them, so the caller passes each value in
 * directly. Several field names do not match the types they hold, such as a FragmentNavigator in
 * promoHelper and a FontManager in readingSession. Go by the type, not the name.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

public final class PurpleKioskFragmentMembersInjector {

    /**
     * Filled from the constructor parameter named dataSourceProviderField.
     */
    private final javax.inject.Provider<KioskManagerImpl> kioskManagerProvider;

    private final javax.inject.Provider<IssueStorage> issueStorageProvider;

    private final javax.inject.Provider<SettingsManager> settingsManagerProvider;

    private final javax.inject.Provider<ConnectivityMonitor> connectivityMonitorProvider;

    private final javax.inject.Provider<PersistentDataService> persistentDataServiceProvider;

    private final javax.inject.Provider<AppComponent> appComponentProvider;

    private final javax.inject.Provider<MenuManager> menuManagerProvider;

    private final javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider;

    private final javax.inject.Provider<StoreManager> storeManagerProvider;

    private final javax.inject.Provider<KioskAppConfig> kioskAppConfigProvider;

    /**
     * Declared before entitlementManagerProvider, but passed as the last constructor argument.
     */
    private final javax.inject.Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final javax.inject.Provider<EntitlementManager> entitlementManagerProvider;

    private final javax.inject.Provider<MetadataManager> metadataManagerProvider;

    private final javax.inject.Provider<FragmentNavigator> fragmentNavigatorProvider;

    private final javax.inject.Provider<KioskApplication> kioskApplicationProvider;

    private final javax.inject.Provider<KioskFragmentFactory> kioskFragmentFactoryProvider;

    private final javax.inject.Provider<ErrorReporter> errorReporterProvider;

    private final javax.inject.Provider<FontManager> fontManagerProvider;

    /**
     * Arguments come in a different order from the field declarations, and many names differ from
     * the fields they fill. dataSourceProvider fills kioskAppConfigProvider, kioskLoaderProvider
     * fills storeManagerProvider and navigationHelperProvider fills metadataManagerProvider. Match
     * by position and type when adding or moving a dependency.
     */
    public PurpleKioskFragmentMembersInjector(javax.inject.Provider<KioskManagerImpl> dataSourceProviderField, javax.inject.Provider<IssueStorage> kioskConfigProvider, javax.inject.Provider<SettingsManager> appStateProvider, javax.inject.Provider<ConnectivityMonitor> connectivityMonitorProvider, javax.inject.Provider<PersistentDataService> downloadStoreProvider, javax.inject.Provider<AppComponent> preferencesProvider, javax.inject.Provider<MenuManager> menuManagerProvider, javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider, javax.inject.Provider<StoreManager> kioskLoaderProvider, javax.inject.Provider<KioskAppConfig> dataSourceProvider, javax.inject.Provider<EntitlementManager> entitlementManagerProvider, javax.inject.Provider<MetadataManager> navigationHelperProvider, javax.inject.Provider<FragmentNavigator> promoHelperProvider, javax.inject.Provider<KioskApplication> promoManagerProvider, javax.inject.Provider<KioskFragmentFactory> promoTrackerProvider, javax.inject.Provider<ErrorReporter> trackingManagerProvider, javax.inject.Provider<FontManager> readingSessionProvider, javax.inject.Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.kioskManagerProvider = dataSourceProviderField;
        this.issueStorageProvider = kioskConfigProvider;
        this.settingsManagerProvider = appStateProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
        this.persistentDataServiceProvider = downloadStoreProvider;
        // preferencesProvider supplies the AppComponent provider.
        this.appComponentProvider = preferencesProvider;
        this.menuManagerProvider = menuManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.storeManagerProvider = kioskLoaderProvider;
        this.kioskAppConfigProvider = dataSourceProvider;
        this.entitlementManagerProvider = entitlementManagerProvider;
        this.metadataManagerProvider = navigationHelperProvider;
        // promoHelperProvider, promoManagerProvider, promoTrackerProvider, trackingManagerProvider
        // and readingSessionProvider fill the navigator, application, fragment factory, error
        // reporter and font manager providers, in that order.
        this.fragmentNavigatorProvider = promoHelperProvider;
        this.kioskApplicationProvider = promoManagerProvider;
        this.kioskFragmentFactoryProvider = promoTrackerProvider;
        this.errorReporterProvider = trackingManagerProvider;
        this.fontManagerProvider = readingSessionProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    /**
     * Stores the FragmentNavigator in the fragment's promoHelper field. A null instance throws
     * NullPointerException, while a null value is simply stored.
     */
    public static void injectPromoHelper(PurpleKioskFragment instance, FragmentNavigator promoHelper) {
        instance.promoHelper = promoHelper;
    }

    /**
     * Stores the KioskApplication in the field named promoManager.
     */
    public static void injectPromoManager(PurpleKioskFragment instance, KioskApplication promoManager) {
        instance.promoManager = promoManager;
    }

    /**
     * Stores the KioskFragmentFactory in the field named promoTracker.
     */
    public static void injectPromoTracker(PurpleKioskFragment instance, KioskFragmentFactory promoTracker) {
        instance.promoTracker = promoTracker;
    }

    /**
     * Stores the ErrorReporter in the field named trackingManager.
     */
    public static void injectTrackingManager(PurpleKioskFragment instance, ErrorReporter trackingManager) {
        instance.trackingManager = trackingManager;
    }

    /**
     * Stores the FontManager in the field named readingSession.
     */
    public static void injectReadingSession(PurpleKioskFragment instance, FontManager readingSession) {
        instance.readingSession = readingSession;
    }

    /**
     * Here field and type names agree; only the parameter is named purpleKioskFragment instead of
     * instance.
     */
    public static void injectViewModelFactory(PurpleKioskFragment purpleKioskFragment, ViewModelProvider.Factory viewModelFactory) {
        purpleKioskFragment.viewModelFactory = viewModelFactory;
    }
}
