package com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

/**
 * Tracked when the download of an issue (or of its preview) has started.
 */
public class IssueDownloadInProgress extends BasicTrackingEvent implements TrackActionEvent {

    public IssueDownloadInProgress(final Publication issue) {
        super("KIOSK_ISSUE_DOWNLOAD_STARTED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());

    }
}
