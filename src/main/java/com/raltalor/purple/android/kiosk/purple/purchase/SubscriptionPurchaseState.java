package com.raltalor.purple.android.kiosk.purple.purchase;

import com.raltalor.purple.android.kiosk.PurchaseState;

/**
 * Access granted by a verified store subscription.
 */
public class SubscriptionPurchaseState extends PurchaseState {

    public static final SubscriptionPurchaseState INSTANCE = new SubscriptionPurchaseState();

    private SubscriptionPurchaseState() {
    }
}
