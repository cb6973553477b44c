package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

/**
 * Host of the search fragment that can open pages of issues.
 */
public interface PresenterSearchFragmentHost {

    /**
     * @return the id of the current issue
     */
    String getCurrentIssueId();

    /**
     * Lets the host open a page of the given {@link Publication}.
     *
     * @param issue the issue to open
     * @param pageIndex the page
     * @return {@code true} if the target issue could be opened successfully
     */
    boolean openIssuePage(Publication issue, int pageIndex);
}
