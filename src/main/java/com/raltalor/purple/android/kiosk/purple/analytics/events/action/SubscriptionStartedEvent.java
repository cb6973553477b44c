package com.raltalor.purple.android.kiosk.purple.analytics.events.action;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

/**
 * Tracked when a subscription bought in the store is being activated.
 */
public class SubscriptionStartedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public SubscriptionStartedEvent(final Subscription subscription) {
        super("KIOSK_SUBSCRIPTION_STARTED");
        addOptionalParameter("PRODUCT_ID", subscription.getProductId());
        addOptionalParameter("SUBSCRIPTION_NAME", subscription.getDisplayName());
    }
}
