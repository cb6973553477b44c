package com.raltalor.purple.android.kiosk.purple.purchase;

import com.raltalor.purple.android.kiosk.PurchaseState;

/**
 * Access granted by verified subscription or coupon codes.
 */
public class SubscriptionCodePurchaseState extends PurchaseState {

    public static final SubscriptionCodePurchaseState INSTANCE = new SubscriptionCodePurchaseState();

    private SubscriptionCodePurchaseState() {
    }
}
