package com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

/**
 * Tracked when the download of an issue (or of its preview) was cancelled.
 */
public class IssueDownloadCancelled extends BasicTrackingEvent implements TrackActionEvent {

    public IssueDownloadCancelled(final Publication issue) {
        super("KIOSK_ISSUE_DOWNLOAD_CANCELLED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());

    }
}
