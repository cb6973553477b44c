package com.raltalor.purple.android.kiosk.purple.analytics.tracking.events;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

/**
 * Tracked when a page is tapped in the issue preview, which opens the issue (or its preview) there; the issue given
 * is the previewed issue.
 */
public class NodeSelectedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public NodeSelectedEvent(final Publication issue) {
        super("KIOSK_ISSUE_PREVIEW_PAGE_SELECTED");
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
    }
}
