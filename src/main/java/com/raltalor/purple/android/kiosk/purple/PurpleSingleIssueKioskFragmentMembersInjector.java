/*
 * Keeps thirteen providers for a PurpleSingleIssueKioskFragment's dependencies. It offers one
 * static setter that puts a KioskStore into the fragment's kioskStore field. The constructor only
 * stores the providers, and the setter does not read them, so the caller passes the value to
 * inject directly.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

public final class PurpleSingleIssueKioskFragmentMembersInjector {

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

    private final javax.inject.Provider<EntitlementManager> entitlementManagerProvider;

    private final javax.inject.Provider<MetadataManager> metadataManagerProvider;

    /**
     * Has the same KioskStore type that injectIssueRepository assigns, but the setter takes its
     * value as an argument, not from this provider.
     */
    private final javax.inject.Provider<KioskStore> kioskStoreProvider;

    /**
     * Parameters come in field order, and all but the first share the name of the field they fill.
     */
    public PurpleSingleIssueKioskFragmentMembersInjector(javax.inject.Provider<KioskManagerImpl> dataSourceProviderField, javax.inject.Provider<IssueStorage> issueStorageProvider, javax.inject.Provider<SettingsManager> settingsManagerProvider, javax.inject.Provider<ConnectivityMonitor> connectivityMonitorProvider, javax.inject.Provider<PersistentDataService> persistentDataServiceProvider, javax.inject.Provider<AppComponent> appComponentProvider, javax.inject.Provider<MenuManager> menuManagerProvider, javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider, javax.inject.Provider<StoreManager> storeManagerProvider, javax.inject.Provider<KioskAppConfig> kioskAppConfigProvider, javax.inject.Provider<EntitlementManager> entitlementManagerProvider, javax.inject.Provider<MetadataManager> metadataManagerProvider, javax.inject.Provider<KioskStore> kioskStoreProvider) {
        this.kioskManagerProvider = dataSourceProviderField;
        this.issueStorageProvider = issueStorageProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
        this.persistentDataServiceProvider = persistentDataServiceProvider;
        this.appComponentProvider = appComponentProvider;
        this.menuManagerProvider = menuManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.storeManagerProvider = storeManagerProvider;
        this.kioskAppConfigProvider = kioskAppConfigProvider;
        this.entitlementManagerProvider = entitlementManagerProvider;
        this.metadataManagerProvider = metadataManagerProvider;
        this.kioskStoreProvider = kioskStoreProvider;
    }

    /**
     * Despite the name injectIssueRepository, this assigns the KioskStore to the fragment's
     * kioskStore field. A null instance throws NullPointerException, while a null store is simply
     * stored.
     */
    public static void injectIssueRepository(PurpleSingleIssueKioskFragment instance, KioskStore kioskStore) {
        instance.kioskStore = kioskStore;
    }
}
