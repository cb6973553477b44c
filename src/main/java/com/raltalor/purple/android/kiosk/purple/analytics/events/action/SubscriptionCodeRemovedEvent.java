package com.raltalor.purple.android.kiosk.purple.analytics.events.action;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;


/**
 * Tracked when the user removed a subscription or coupon code.
 */
public class SubscriptionCodeRemovedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public SubscriptionCodeRemovedEvent(final String code) {
        super("KIOSK_SUBSCRIPTION_CODE_REMOVED");
        addOptionalParameter("SUBSCRIPTION_CODE", code);
    }
}
