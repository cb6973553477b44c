package com.raltalor.purple.android.kiosk.purple.analytics.tracking.actions;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

/** The kiosk's issue list was switched to the issues of one publication. */
public class OpenIssueAction extends BasicTrackingEvent implements TrackActionEvent {

    public OpenIssueAction(final Publication2 publication) {
        super("KIOSK_PUBLICATION_SELECTED");
        addOptionalParameter("PUBLICATION_ID", publication.getId());
        addOptionalParameter("PUBLICATION_NAME", publication.getDisplayName());
    }
}
