package com.raltalor.purple.android.kiosk.purple.analytics.events.action;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

/**
 * Tracked when the purchase of an issue in the store grants access to it.
 */
public class IssueAccessGrantedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public IssueAccessGrantedEvent(final Issue issue) {
        super("KIOSK_ISSUE_ACCESS_GRANTED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
        addOptionalParameter("PRODUCT_ID", issue.getProductId());
    }
}
