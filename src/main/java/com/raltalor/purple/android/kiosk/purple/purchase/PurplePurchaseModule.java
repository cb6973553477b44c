package com.raltalor.purple.android.kiosk.purple.purchase;

import android.app.Application;
import android.content.Context;

import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0007\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002JB\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00102\b\u0010\u0011\u001a\u0004\u0018\u00010\u0012H\u0007\u00a8\u0006\u0013", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/purchases/PurplePurchaseModule;", "", "()V", "provideKioskPurchasesManager", "Lcom/raltalor/purple/android/kiosk/KioskPurchasesManager;", "context", "Landroid/app/Application;", "kioskConfigurationManager", "Lcom/raltalor/purple/android/kiosk/purple/KioskConfigurationManager;", "billingServiceStrategy", "Lcom/raltalor/purple/android/kiosk/purple/billing/BillingServiceStrategy;", "subscriptionChecker", "Lcom/raltalor/purple/android/kiosk/purple/purchases/SubscriptionChecker;", "persistentDataService", "Lcom/raltalor/purple/android/commons/persistence/PersistentDataService;", "entitlementManager", "Lcom/raltalor/purple/android/kiosk/entitlement/EntitlementManager;", "kioskTrackingService", "Lcom/raltalor/purple/android/kiosk/KioskTrackingService;", "app-purple_release"})
public final class PurplePurchaseModule {
    public final StoreManager provideKioskPurchasesManager(Application context, KioskAppConfig kioskConfigurationManager, BillingServiceStrategy billingServiceStrategy, SubscriptionApi subscriptionChecker, PersistentDataService persistentDataService, EntitlementManager entitlementManager, KioskEventBus kioskEventBus) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(kioskConfigurationManager, "kioskConfigurationManager");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(billingServiceStrategy, "billingServiceStrategy");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(subscriptionChecker, "subscriptionChecker");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(persistentDataService, "persistentDataService");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(entitlementManager, "entitlementManager");
        return new PurchaseManager((Context) context, kioskConfigurationManager, billingServiceStrategy, subscriptionChecker, persistentDataService, entitlementManager, kioskEventBus);
    }
}
