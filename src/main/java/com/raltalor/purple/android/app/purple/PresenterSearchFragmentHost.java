package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.kiosk.purple.model.database.BaseIssue;

/**
 * Host of the search fragment that can open pages of issues.
 */
public interface PresenterSearchFragmentHost {

    /**
     * @return the id of the current issue
     */
    String getCurrentIssueId();

    /**
     * Lets the host open a page of the given {@link BaseIssue}.
     *
     * @param issue the issue to open
     * @param pageIndex the page
     * @return {@code true} if the target issue could be opened successfully
     */
    boolean openIssuePage(BaseIssue issue, int pageIndex);
}
