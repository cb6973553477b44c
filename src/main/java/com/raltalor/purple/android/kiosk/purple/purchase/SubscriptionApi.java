package com.raltalor.purple.android.kiosk.purple.purchase;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Server-side verification of receipts, subscription codes and the entitlement, as the purchase
 * manager uses it.
 */
public interface SubscriptionApi {

    /**
     * Verifies a receipt with the backend.
     *
     * @param productId the product the receipt is for ("subscriptionCode", "entitlement" or a store product id)
     */
    Single<Response<Receipt>> verify(String productId, ReceiptRequest request);

    /**
     * Verifies the store purchase of a subscription that the billing service keeps for the product.
     */
    Single<Response<Receipt>> verifySubscription(String productId);

    /**
     * @return the receipt the last successful verification of that type got, or null
     */
    Receipt getReceipt(String type);

    /**
     * The body of a verification request: the receipt data and the type of receipt.
     */
    class ReceiptRequest {

        @SerializedName("receiptData")
        private final Map<String, String> receiptData;

        @SerializedName("providerType")
        private final String providerType;

        public ReceiptRequest(Map<String, String> receiptData, String providerType) {
            this.receiptData = new HashMap<>(receiptData);
            this.providerType = providerType;
        }

        public Map<String, String> getReceiptData() {
            return receiptData;
        }

        public String getProviderType() {
            return providerType;
        }
    }
}
