package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link StoreManager.StoreListener} that waits for the outcome of a purchase (the HTML storefront's
 * {@code StoreBridge} registers one per purchase): it is told which product was bought ({@link #onPurchaseSucceeded})
 * or why buying it failed ({@link #onPurchaseFailed}). The store's other notifications (codes, subscription state,
 * syncs) say nothing about a purchase; they are only logged.
 */
public abstract class PurchaseListener implements StoreManager.StoreListener {

    private static final Logger LOG = LoggerFactory.getLogger(PurchaseListener.class);

    @Override
    public abstract void onPurchaseSucceeded(String productId, Receipt receipt);

    @Override
    public abstract void onPurchaseFailed(String productId, BillingServiceStrategy.BillingListener.FailureReason failureReason);

    @Override
    public void onStarted() {
        LOG.trace("Store notification without a purchase: started");
    }

    @Override
    public void onCompleted() {
        LOG.trace("Store notification without a purchase: completed");
    }

    @Override
    public void onCancelled() {
        LOG.trace("Store notification without a purchase: cancelled");
    }

    @Override
    public void onSubscribed() {
        LOG.trace("Store notification without a purchase: subscribed");
    }

    @Override
    public void onVerified() {
        LOG.trace("Store notification without a purchase: verified");
    }

    @Override
    public void onSynced() {
        LOG.trace("Store notification without a purchase: synced");
    }

    @Override
    public void onRefreshed() {
        LOG.trace("Store notification without a purchase: refreshed");
    }

    @Override
    public void onIdle() {
        LOG.trace("Store notification without a purchase: idle");
    }
}
