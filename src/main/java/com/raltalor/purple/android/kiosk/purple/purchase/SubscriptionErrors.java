package com.raltalor.purple.android.kiosk.purple.purchase;

/**
 * Errors of the backend's receipt verification.
 */
public final class SubscriptionErrors {

    private SubscriptionErrors() {
    }

    /** The backend answered, but without a receipt. */
    public static Exception emptyResponse() {
        return new IllegalStateException("Receipt verification answered without a receipt");
    }

    /** The backend rejected the receipt (HTTP 4xx). */
    public static class RejectedException extends Exception {

        private final int code;

        public RejectedException(int code, String message) {
            super("Receipt rejected: " + code + " " + message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
