package com.raltalor.purple.android.kiosk.subscriptions;

/**
 * The outcome of verifying or redeeming subscription codes: success, or the error that made it fail.
 */
public final class SubscriptionCodeResult {

    private static final SubscriptionCodeResult SUCCESS = new SubscriptionCodeResult(null);

    private final Throwable error;

    private SubscriptionCodeResult(Throwable error) {
        this.error = error;
    }

    public static SubscriptionCodeResult success() {
        return SUCCESS;
    }

    public static SubscriptionCodeResult failure(Throwable error) {
        return new SubscriptionCodeResult(error != null ? error : new Exception("Subscription codes failed"));
    }

    public boolean isSuccess() {
        return error == null;
    }

    /** The error of a failed result, null on success. */
    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return isSuccess() ? "SubscriptionCodeResult{success}" : "SubscriptionCodeResult{error=" + error + '}';
    }
}
