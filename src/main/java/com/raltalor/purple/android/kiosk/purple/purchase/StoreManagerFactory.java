package com.raltalor.purple.android.kiosk.purple.purchase;

import android.app.Application;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Provides the kiosk's store ({@link PurchaseManager}) through {@link PurplePurchaseModule#provideKioskPurchasesManager}.
 */
public final class StoreManagerFactory implements Factory<StoreManager> {
  private final PurplePurchaseModule module;

  private final Provider<Application> contextProvider;

  private final Provider<KioskAppConfig> kioskConfigurationManagerProvider;

  private final Provider<BillingServiceStrategy> billingServiceStrategyProvider;

  private final Provider<? extends SubscriptionApi> subscriptionCheckerProvider;

  private final Provider<PersistentDataService> persistentDataServiceProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private final Provider<KioskEventBus> kioskEventBusProvider;

  public StoreManagerFactory(PurplePurchaseModule module, Provider<Application> contextProvider,
      Provider<KioskAppConfig> kioskConfigurationManagerProvider,
      Provider<BillingServiceStrategy> billingServiceStrategyProvider,
      Provider<? extends SubscriptionApi> subscriptionCheckerProvider,
      Provider<PersistentDataService> persistentDataServiceProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<KioskEventBus> kioskEventBusProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.kioskConfigurationManagerProvider = kioskConfigurationManagerProvider;
    this.billingServiceStrategyProvider = billingServiceStrategyProvider;
    this.subscriptionCheckerProvider = subscriptionCheckerProvider;
    this.persistentDataServiceProvider = persistentDataServiceProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.kioskEventBusProvider = kioskEventBusProvider;
  }

  @Override
  public StoreManager get() {
    return provideInstance(module, contextProvider, kioskConfigurationManagerProvider, billingServiceStrategyProvider,
        subscriptionCheckerProvider, persistentDataServiceProvider, entitlementManagerProvider, kioskEventBusProvider);
  }

  public static StoreManager provideInstance(PurplePurchaseModule module, Provider<Application> contextProvider,
      Provider<KioskAppConfig> kioskConfigurationManagerProvider,
      Provider<BillingServiceStrategy> billingServiceStrategyProvider,
      Provider<? extends SubscriptionApi> subscriptionCheckerProvider,
      Provider<PersistentDataService> persistentDataServiceProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<KioskEventBus> kioskEventBusProvider) {
    return proxyProvideKioskPurchasesManager(module, contextProvider.get(), kioskConfigurationManagerProvider.get(),
        billingServiceStrategyProvider.get(), subscriptionCheckerProvider.get(), persistentDataServiceProvider.get(),
        entitlementManagerProvider.get(), kioskEventBusProvider.get());
  }

  public static StoreManagerFactory create(PurplePurchaseModule module, Provider<Application> contextProvider,
      Provider<KioskAppConfig> kioskConfigurationManagerProvider,
      Provider<BillingServiceStrategy> billingServiceStrategyProvider,
      Provider<? extends SubscriptionApi> subscriptionCheckerProvider,
      Provider<PersistentDataService> persistentDataServiceProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<KioskEventBus> kioskEventBusProvider) {
    return new StoreManagerFactory(module, contextProvider, kioskConfigurationManagerProvider,
        billingServiceStrategyProvider, subscriptionCheckerProvider, persistentDataServiceProvider,
        entitlementManagerProvider, kioskEventBusProvider);
  }

  public static StoreManager proxyProvideKioskPurchasesManager(PurplePurchaseModule instance, Application context,
      KioskAppConfig kioskConfigurationManager, BillingServiceStrategy billingServiceStrategy,
      SubscriptionApi subscriptionChecker, PersistentDataService persistentDataService,
      EntitlementManager entitlementManager, KioskEventBus kioskEventBus) {
    return Preconditions.checkNotNull(instance.provideKioskPurchasesManager(context, kioskConfigurationManager,
        billingServiceStrategy, subscriptionChecker, persistentDataService, entitlementManager, kioskEventBus),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
