package com.raltalor.purple.android.kiosk.purple.analytics.events.action;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

/**
 * Tracked when the user leaves the store's buy flow for a subscription without subscribing.
 */
public class SubscriptionCancelledEvent extends BasicTrackingEvent implements TrackActionEvent {

    public SubscriptionCancelledEvent(final Subscription subscription) {
        super("KIOSK_SUBSCRIPTION_CANCELLED");
        addOptionalParameter("PRODUCT_ID", subscription.getProductId());
        addOptionalParameter("SUBSCRIPTION_NAME", subscription.getDisplayName());
    }
}
