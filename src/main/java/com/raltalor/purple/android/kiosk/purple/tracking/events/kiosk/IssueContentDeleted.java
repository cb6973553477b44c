package com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

/**
 * Tracked when the downloaded content of an issue has been deleted.
 */
public class IssueContentDeleted extends BasicTrackingEvent implements TrackActionEvent {

    public IssueContentDeleted(final Publication issue) {
        super("KIOSK_ISSUE_DELETED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());

    }
}
