package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;

/**
 * A {@link StoreManager.StoreListener} for screens that only care whether the store's access
 * state changed: every notification ends up as updated, unchanged or failed.
 */
public abstract class StoreListener implements StoreManager.StoreListener {

    /** The access state changed (new grants, or grants dropped). */
    public abstract void onStoreUpdated();

    /** The store checked, and nothing changed. */
    public abstract void onStoreUnchanged();

    /** The server rejected what the store sent, or the store failed. */
    public abstract void onStoreUpdateFailed();

    @Override
    public void onPurchaseSucceeded(String sku, Receipt details) {
        onStoreUpdated();
    }

    @Override
    public void onPurchaseFailed(String sku, BillingServiceStrategy.BillingListener.FailureReason reason) {
        onStoreUpdateFailed();
    }

    @Override
    public void onStarted() {
        onStoreUpdated();
    }

    @Override
    public void onCompleted() {
        onStoreUpdated();
    }

    @Override
    public void onCancelled() {
        onStoreUpdateFailed();
    }

    @Override
    public void onSubscribed() {
        onStoreUpdated();
    }

    @Override
    public void onVerified() {
        onStoreUpdateFailed();
    }

    @Override
    public void onSynced() {
        onStoreUnchanged();
    }

    @Override
    public void onRefreshed() {
        onStoreUpdated();
    }

    @Override
    public void onIdle() {
        onStoreUpdated();
    }
}
