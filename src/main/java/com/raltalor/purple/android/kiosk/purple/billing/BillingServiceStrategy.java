package com.raltalor.purple.android.kiosk.purple.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

/**
 * Entry point to handle purchases.
 */
public interface BillingServiceStrategy {

    /**
     * @return an observable stream of purchase records
     */
    Observable<PurchaseRecord> observePurchases();

    /**
     * Queries details for specific product IDs.
     *
     * @param productIds A list of IDs of products to query details for
     * @return a map from product ID to product details
     */
    Single<Map<String, ProductDetails>> queryProductDetails(List<String> productIds);

    /**
     * Returns formatted prices.
     *
     * @param productId the product ID to query
     * @return a Map with product IDs as keys and prices as values
     */
    Map<String, String> getLocalizedPrices(String productId);

    /**
     * Handles the result of a purchase flow.
     *
     * @param requestCode request code to identify the original request
     * @param resultCode  result code of the activity
     * @param data        intent data
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Starts the flow for a one-time product. The outcome comes back through handleActivityResult
     * and the BillingListener passed to initialize.
     */
    void launchPurchase(Activity activity, String productId);

    /**
     * @param context  the context to be used by the billing client
     * @param listener the listener to be called with purchase results
     */
    void initialize(Context context, BillingListener listener);

    /**
     * Name identifying this implementation.
     */
    String getStrategyName();

    /**
     * Counterpart of launchPurchase for subscription products.
     */
    void launchSubscription(Activity activity, String productId);

    /**
     * Minimal representation of product information.
     */
    interface ProductDetails {

        /**
         * @return the monetary amount of the product
         */
        Double getPriceAmount();

        /**
         * @return the currency code of the product
         */
        String getPriceCurrencyCode();

        /**
         * @return the formatted version of product amount and currency
         */
        String getPriceFormatted();
    }

    /**
     * Callback for purchase results.
     */
    interface BillingListener {

        /**
         * Receives a PurchaseRequest from the purchase flow. Despite its name it returns nothing.
         */
        void getPurchaseState(PurchaseRequest request);

        /**
         * Called when a purchase for productId does not complete.
         */
        void onPurchaseFailed(String productId, FailureReason reason);

        /**
         * UNKNOWN covers every failure that is neither a cancellation nor unavailable billing.
         */
        enum FailureReason {
            CANCELLED, BILLING_UNAVAILABLE, UNKNOWN
        }
    }

}
