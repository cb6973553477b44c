package com.raltalor.purple.android.kiosk.purple.tracking.events.issue;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

/**
 * Tracked when the kiosk opens an issue in the reader.
 */
public class IssueOpenedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public IssueOpenedEvent(final Publication issue) {
        super("KIOSK_ISSUE_OPENED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
    }
}
