/*
 * Builds a KIOSK_ISSUE_PURCHASE view-tracking event with the issue's getIssueId value and display
 * name as parameters; the issue must be non-null.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.preview;

import com.raltalor.purple.android.kiosk.analytics.view.KioskTrackViewEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

public class IssuePurchaseEvent extends KioskTrackViewEvent
{
    public IssuePurchaseEvent(Issue issue)
    {
        super("KIOSK_ISSUE_PURCHASE");
        addOptionalParameter("ISSUE_ID", issue.getIssueId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
    }
}
