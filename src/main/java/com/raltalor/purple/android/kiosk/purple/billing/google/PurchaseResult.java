package com.raltalor.purple.android.kiosk.purple.billing.google;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

/**
 * Outcome of a Google Play buy flow: the purchase data, or a failure with its reason.
 */
public abstract class PurchaseResult {

    private final String productId;

    PurchaseResult(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public static final class PurchaseData extends PurchaseResult {

        private final GooglePurchaseData purchaseData;

        public PurchaseData(GooglePurchaseData purchaseData) {
            super(purchaseData.getProductId());
            this.purchaseData = purchaseData;
        }

        public GooglePurchaseData getPurchaseData() {
            return purchaseData;
        }
    }

    public static final class Failure extends PurchaseResult {

        private final BillingServiceStrategy.BillingListener.FailureReason reason;

        public Failure(String productId, BillingServiceStrategy.BillingListener.FailureReason reason) {
            super(productId);
            this.reason = reason;
        }

        public BillingServiceStrategy.BillingListener.FailureReason getReason() {
            return reason;
        }
    }
}
