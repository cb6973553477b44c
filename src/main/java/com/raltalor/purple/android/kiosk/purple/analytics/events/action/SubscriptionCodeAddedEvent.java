package com.raltalor.purple.android.kiosk.purple.analytics.events.action;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;


/**
 * Tracked when a subscription or coupon code was verified and added.
 */
public class SubscriptionCodeAddedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public SubscriptionCodeAddedEvent(final String code) {
        super("KIOSK_SUBSCRIPTION_CODE_ADDED");
        addOptionalParameter("SUBSCRIPTION_CODE", code);
    }
}
