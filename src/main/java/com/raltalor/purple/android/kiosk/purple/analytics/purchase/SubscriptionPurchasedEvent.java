/*
 * Builds a KIOSK_SUBSCRIPTION_PURCHASED purchase-tracking event from the subscription's product id
 * and the transaction data, then adds the subscription's display name and each of its properties.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.purchase;

import com.google.common.base.Strings;
import com.raltalor.purple.android.kiosk.billing.tracking.PurchaseEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

import java.util.Locale;

public class SubscriptionPurchasedEvent extends PurchaseEvent {

    public SubscriptionPurchasedEvent(Subscription subscription, String transactionId, Double revenue, String currency) {
        super("KIOSK_SUBSCRIPTION_PURCHASED", subscription.getProductId(), transactionId, revenue, currency);
        addOptionalParameter("SUBSCRIPTION_NAME", subscription.getDisplayName());
        // Keys are property names upper-cased with Locale.ROOT, so the result does not depend on
        // the device locale; a null name becomes an empty key.
        for (Property2 property : subscription.getProperties()) {
            addOptionalParameter(Strings.nullToEmpty(property.getName()).toUpperCase(Locale.ROOT), property.getValue());
        }
    }
}
