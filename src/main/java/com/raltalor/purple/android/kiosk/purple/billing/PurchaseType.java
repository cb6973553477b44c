package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * Represents the possible types of a purchase.
 */
public enum PurchaseType {

    /**
     * Gson stores these by constant name, so renaming one breaks reading saved records.
     */
    SINGLE_PURCHASE,
    UNKNOWN,
    SUBSCRIPTION

}
