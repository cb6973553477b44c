package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * A purchased product and its purchase type, serialized with Gson.
 */
public class PurchaseRecord {

    /**
     * The productId used for the purchase
     */
    @com.google.gson.annotations.SerializedName("productId")
    private final String productId;

    /**
     * The purchase type of this purchase record
     */
    @com.google.gson.annotations.SerializedName("type")
    private final PurchaseType purchaseType;

    /**
     * Both fields are set only here. Gson reads and writes them under "productId" and "type", so
     * renaming the Java fields leaves the stored JSON unchanged.
     */
    public PurchaseRecord(String productId, PurchaseType purchaseType) {
        this.productId = productId;
        this.purchaseType = purchaseType;
    }

    public String getProductId() {
        return this.productId;
    }

    public PurchaseType getPurchaseType() {
        return this.purchaseType;
    }

}
