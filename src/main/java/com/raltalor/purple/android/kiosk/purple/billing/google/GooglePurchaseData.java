package com.raltalor.purple.android.kiosk.purple.billing.google;

import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;

/**
 * A purchase as Google Play returned it at the end of the buy flow: the signed purchase JSON and its
 * signature, which the backend verifies.
 */
public class GooglePurchaseData {

    private final String productId;
    private final PurchaseKind purchaseKind;
    private final String signedData;
    private final String signature;

    public GooglePurchaseData(String productId, PurchaseKind purchaseKind, String signedData, String signature) {
        this.productId = productId;
        this.purchaseKind = purchaseKind;
        this.signedData = signedData;
        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseKind getPurchaseKind() {
        return purchaseKind;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getSignature() {
        return signature;
    }
}
