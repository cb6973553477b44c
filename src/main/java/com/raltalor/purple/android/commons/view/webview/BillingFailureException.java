package com.raltalor.purple.android.commons.view.webview;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

/**
 * A purchase or subscription started from a web page failed; the page gets the reason
 * ({@link BillingServiceStrategy.BillingListener.FailureReason}) as its error code.
 */
public class BillingFailureException extends Exception {

    private final BillingServiceStrategy.BillingListener.FailureReason failureReason;

    public BillingFailureException(String message, BillingServiceStrategy.BillingListener.FailureReason failureReason) {
        super(message + ": " + failureReason);
        this.failureReason = failureReason;
    }

    public BillingServiceStrategy.BillingListener.FailureReason getFailureReason() {
        return failureReason;
    }
}
