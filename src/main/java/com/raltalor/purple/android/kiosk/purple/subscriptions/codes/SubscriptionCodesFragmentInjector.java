/*
 * Holds providers for the fragment's dependencies and offers static methods that each assign one
 * injected field of a SubscriptionCodesFragment. The static methods write the package-visible
 * fields directly, which is why they sit in the fragment's package. None of them reads the stored
 * providers. Injection has to finish before the fragment's view is created, because onViewCreated
 * registers with the StoreManager.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions.codes;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import de.psdev.asyncotto.EventBus;

import javax.inject.Provider;

public final class SubscriptionCodesFragmentInjector {
    private final Provider<EventBus> eventBusProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final Provider<KioskManagerImpl> subscriptionRepositoryProvider;

    private final Provider<KioskAppConfig> kioskSettingsProvider;

    private final Provider<StoreManager> kioskManagerProvider;

    private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

    /**
     * Only stores the providers. No provider is called here, so the dependencies are resolved
     * later.
     */
    public SubscriptionCodesFragmentInjector(final Provider<EventBus> eventBusProvider, final Provider<ViewModelProvider.Factory> viewModelFactoryProvider, final Provider<KioskManagerImpl> subscriptionRepositoryProvider, final Provider<KioskAppConfig> kioskSettingsProvider, final Provider<StoreManager> kioskManagerProvider, final Provider<ConnectivityMonitor> connectivityMonitorProvider) {
        this.eventBusProvider = eventBusProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
        this.kioskSettingsProvider = kioskSettingsProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
    }

    /**
     * Sets the repository that onStart observes for the issue.
     */
    public static void injectKioskManagerImpl(final SubscriptionCodesFragment instance,
                                                    final KioskManagerImpl subscriptionRepository) {
        instance.subscriptionRepository = subscriptionRepository;
    }

    public static void injectKioskAppConfig(final SubscriptionCodesFragment instance,
                                           final KioskAppConfig kioskSettings) {
        // Sets the settings that handleCodesLoaded reads to decide whether the section is shown.
        instance.kioskSettings = kioskSettings;
    }

    public static void injectStoreManager(final SubscriptionCodesFragment instance,
                                          final StoreManager kioskManager) {
        // Sets the store that holds the codes, receives add and remove requests and delivers
        // activation callbacks.
        instance.kioskManager = kioskManager;
    }

    public static void injectConnectivityMonitor(final SubscriptionCodesFragment instance,
                                                 final ConnectivityMonitor connectivityMonitor) {
        // Sets the monitor that is registered in onResume and queried by onTextChanged.
        instance.connectivityMonitor = connectivityMonitor;
    }
}
