package com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

/**
 * Tracked when an issue has been downloaded completely.
 */
public class IssueDownloadComplete extends BasicTrackingEvent implements TrackActionEvent {

    public IssueDownloadComplete(final Issue issue) {
        super("KIOSK_ISSUE_DOWNLOAD_COMPLETED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
        addOptionalParameter("PUBLICATION_ID", issue.getPublicationId());
    }
}
