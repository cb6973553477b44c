package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * Represents the product categorization that can be purchased.
 */
public enum PurchaseKind {

    /**
     * An in-app product.
     */
    INAPP,
    /**
     * A subscription product.
     */
    SUBSCRIPTION

}
