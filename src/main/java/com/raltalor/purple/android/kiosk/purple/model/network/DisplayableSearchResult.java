package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * One row of the search result list: an issue, a page of an issue or a channel header.
 */
public interface DisplayableSearchResult {

    /**
     * @return an id that stays the same for the same result (the list diffs its rows by it)
     */
    String getId();
}
