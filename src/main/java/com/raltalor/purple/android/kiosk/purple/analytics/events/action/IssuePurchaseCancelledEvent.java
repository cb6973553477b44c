package com.raltalor.purple.android.kiosk.purple.analytics.events.action;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

/**
 * Tracked when the user leaves the store's buy flow for an issue without buying.
 */
public class IssuePurchaseCancelledEvent extends BasicTrackingEvent implements TrackActionEvent {

    public IssuePurchaseCancelledEvent(final Issue issue) {
        super("KIOSK_ISSUE_PURCHASE_CANCELLED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
        addOptionalParameter("PRODUCT_ID", issue.getProductId());
    }
}
