/*
 * Keeps providers for the subscriptions fragment's dependencies and offers static setters that
 * write ready instances into its fields. The constructor only stores six providers, including an
 * event bus and a view-model factory, and calls none of them. Each setter writes one
 * package-private field of SubscriptionsFragment directly, which works because both classes share
 * a package.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import javax.inject.Provider;

public final class SubscriptionsFragmentMembersInjector {
    private final Provider<de.psdev.asyncotto.EventBus> eventBus;
    private final Provider<ViewModelProvider.Factory> viewModelFactory;
    private final Provider<ApiUrlBuilder> imageUrlBuilderProvider;
    private final Provider<StoreManager> purchaseManagerProvider;
    private final Provider<ConnectivityMonitor> connectivityMonitorProvider;
    private final Provider<KioskManagerImpl> subscriptionRepositoryProvider;

    /**
     * Each provider is stored as given and not invoked here.
     */
    public SubscriptionsFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> eventBus, Provider<ViewModelProvider.Factory> viewModelFactory,
            Provider<ApiUrlBuilder> imageUrlBuilderProvider, Provider<StoreManager> purchaseManagerProvider,
            Provider<ConnectivityMonitor> connectivityMonitorProvider,
            Provider<KioskManagerImpl> subscriptionRepositoryProvider) {
        this.eventBus = eventBus;
        this.viewModelFactory = viewModelFactory;
        this.imageUrlBuilderProvider = imageUrlBuilderProvider;
        this.purchaseManagerProvider = purchaseManagerProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
        this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    }

    public static void injectImageUrlBuilder(SubscriptionsFragment instance,
            ApiUrlBuilder imageUrlBuilder) {
        // Used to turn thumbnail paths into icon URLs for Glide.
        instance.imageUrlBuilder = imageUrlBuilder;
    }

    public static void injectPurchaseManager(SubscriptionsFragment instance,
            StoreManager purchaseManager) {
        // onCreate registers the billing listener on this field, so it must be set before then.
        instance.purchaseManager = purchaseManager;
    }

    public static void injectConnectivityMonitor(SubscriptionsFragment instance,
            ConnectivityMonitor connectivityMonitor) {
        // Read in onResume, onPause and every button refresh.
        instance.connectivityMonitor = connectivityMonitor;
    }

    public static void injectSubscriptionRepository(SubscriptionsFragment instance,
            KioskManagerImpl subscriptionRepository) {
        // Queried when the row stream is subscribed in onViewCreated.
        instance.subscriptionRepository = subscriptionRepository;
    }
}
