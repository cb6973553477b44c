/*
 * Performs field injection for CategoryChooserDialog. Each static inject method assigns one
 * dependency directly to the dialog's package-private field, which works because this class is in
 * the same package. The instance form stores a Provider for each of the five dependency types.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import org.simpleframework.xml.Serializer;

import javax.inject.Provider;

public final class CategoryChooserInjector {

    private final Provider<Serializer> serializerProvider;
    private final Provider<PersistentDataService> preferencesProvider;
    private final Provider<CategoriesManager> repositoryProvider;
    private final Provider<KioskManagerImpl> kioskSyncerProvider;
    private final Provider<ConnectivityMonitor> networkMonitorProvider;

    /**
     * Keeps the providers as given; nothing is fetched from them at construction.
     */
    public CategoryChooserInjector(Provider<Serializer> serializerProvider, Provider<PersistentDataService>
            preferencesProvider, Provider<CategoriesManager> repositoryProvider, Provider<KioskManagerImpl>
            kioskSyncerProvider, Provider<ConnectivityMonitor> networkMonitorProvider) {
        this.serializerProvider = serializerProvider;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
        this.kioskSyncerProvider = kioskSyncerProvider;
        this.networkMonitorProvider = networkMonitorProvider;
    }

    /**
     * Plain assignments with no null checks; whatever is passed, including null, ends up in the
     * field.
     */
    public static void injectSerializer(CategoryChooserDialog instance, Serializer serializer) {
        instance.serializer = serializer;
    }

    public static void injectPreferences(CategoryChooserDialog instance, PersistentDataService preferences) {
        instance.preferences = preferences;
    }

    public static void injectRepository(CategoryChooserDialog instance, CategoriesManager repository) {
        instance.repository = repository;
    }

    public static void injectKioskSyncer(CategoryChooserDialog instance, KioskManagerImpl kioskSyncer) {
        instance.kioskSyncer = kioskSyncer;
    }

    /**
     * The dialog reads networkMonitor in onViewCreated, so this must have run before its view is
     * created.
     */
    public static void injectNetworkMonitor(CategoryChooserDialog instance, ConnectivityMonitor networkMonitor) {
        instance.networkMonitor = networkMonitor;
    }
}
