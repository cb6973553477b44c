package com.raltalor.purple.android.kiosk.purple.analytics.tracking.events;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

/**
 * Tracked when the issue preview shows the pages of the issue's preview issue (the issue given is the one previewed).
 */
public class PreviewIssueSelectedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public PreviewIssueSelectedEvent(final Issue issue) {
        super("KIOSK_ISSUE_PREVIEW_PREVIEW_SELECTED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
        addOptionalParameter("PUBLICATION_ID", issue.getPublicationId());
    }
}
