package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.kiosk.entitlement.LogoutResult;

/**
 * Outcome of an entitlement server call such as the logout: success, or failure with the server's
 * message.
 */
public abstract class EntitlementOutcome implements LogoutResult {

    private EntitlementOutcome() {
    }

    public static final class Success extends EntitlementOutcome {

        public static final Success INSTANCE = new Success();

        private Success() {
        }
    }

    /** The outcome taken when the call ended without an answer (an error on the way). */
    public static final class Default extends EntitlementOutcome {

        public static final Default INSTANCE = new Default();

        private Default() {
        }
    }

    public static final class Failure extends EntitlementOutcome {

        private final String message;

        public Failure(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
