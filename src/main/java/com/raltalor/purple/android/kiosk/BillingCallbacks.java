package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;

/**
 * The outcome of a store check registered with {@link StoreManager#registerListener}, reduced to three answers:
 * access was granted (the store reports {@code onSubscribed}), the check was rejected ({@code onVerified}), or it
 * ended without a change ({@code onSynced}). The store's other progress reports don't end the check.
 */
public abstract class BillingCallbacks implements StoreManager.StoreListener {

    public abstract void onSuccess();

    public abstract void onError();

    public abstract void onCancel();

    @Override
    public void onSubscribed() {
        onSuccess();
    }

    @Override
    public void onVerified() {
        onError();
    }

    @Override
    public void onSynced() {
        onCancel();
    }

    @Override
    public void onPurchaseSucceeded(String sku, Receipt details) {
        // a purchase of a product, not the outcome of this check
    }

    @Override
    public void onPurchaseFailed(String sku, BillingServiceStrategy.BillingListener.FailureReason reason) {
        // a purchase of a product, not the outcome of this check
    }

    @Override
    public void onStarted() {
        // progress only
    }

    @Override
    public void onCompleted() {
        // progress only
    }

    @Override
    public void onCancelled() {
        // a cancelled purchase flow, not the outcome of this check
    }

    @Override
    public void onRefreshed() {
        // progress only
    }

    @Override
    public void onIdle() {
        // progress only
    }
}
