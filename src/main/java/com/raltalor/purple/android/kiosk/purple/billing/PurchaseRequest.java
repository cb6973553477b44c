package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * A purchase the store has completed and that the app now has to grant: the product, its kind and
 * the store's receipt (the signed purchase data).
 */
public class PurchaseRequest {

    private final String productId;
    private final PurchaseKind kind;
    private final String receipt;

    public PurchaseRequest(String productId, PurchaseKind kind, String receipt) {
        this.productId = productId;
        this.kind = kind;
        this.receipt = receipt;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseKind getKind() {
        return kind;
    }

    public String getReceipt() {
        return receipt;
    }
}
