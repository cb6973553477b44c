package com.raltalor.purple.android.kiosk.purple.analytics.tracking.events;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

/**
 * Tracked when the issue preview shows the pages of the downloaded issue itself (not of its preview issue).
 */
public class IssueSelectedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public IssueSelectedEvent(final Publication issue) {
        super("KIOSK_ISSUE_PREVIEW_ISSUE_SELECTED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
    }
}
