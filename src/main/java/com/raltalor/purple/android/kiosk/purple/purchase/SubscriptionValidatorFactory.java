package com.raltalor.purple.android.kiosk.purple.purchase;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.SecurePersistentDataService;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscriptionValidatorFactory implements Factory<SubscriptionValidator> {
  private final Provider<BillingServiceStrategy> billingServiceStrategyProvider;

  private final Provider<SecurePersistentDataService> securePersistentDataServiceProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private final Provider<SubscriptionAPI> subscriptionAPIProvider;

  public SubscriptionValidatorFactory(Provider<BillingServiceStrategy> billingServiceStrategyProvider,
      Provider<SecurePersistentDataService> securePersistentDataServiceProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<SubscriptionAPI> subscriptionAPIProvider) {
    this.billingServiceStrategyProvider = billingServiceStrategyProvider;
    this.securePersistentDataServiceProvider = securePersistentDataServiceProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
    this.subscriptionAPIProvider = subscriptionAPIProvider;
  }

  @Override
  public SubscriptionValidator get() {
    return provideInstance(billingServiceStrategyProvider, securePersistentDataServiceProvider,
        connectivityMonitorProvider, subscriptionAPIProvider);
  }

  public static SubscriptionValidator provideInstance(Provider<BillingServiceStrategy> billingServiceStrategyProvider,
      Provider<SecurePersistentDataService> securePersistentDataServiceProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<SubscriptionAPI> subscriptionAPIProvider) {
    return new SubscriptionValidator(billingServiceStrategyProvider.get(), securePersistentDataServiceProvider.get(),
        connectivityMonitorProvider.get(), subscriptionAPIProvider.get());
  }

  public static SubscriptionValidatorFactory create(Provider<BillingServiceStrategy> billingServiceStrategyProvider,
      Provider<SecurePersistentDataService> securePersistentDataServiceProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<SubscriptionAPI> subscriptionAPIProvider) {
    return new SubscriptionValidatorFactory(billingServiceStrategyProvider, securePersistentDataServiceProvider,
        connectivityMonitorProvider, subscriptionAPIProvider);
  }
}
