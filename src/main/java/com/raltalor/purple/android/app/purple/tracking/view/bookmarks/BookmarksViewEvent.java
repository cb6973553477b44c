package com.raltalor.purple.android.app.purple.tracking.view.bookmarks;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

/**
 * Tracked when the user opens the list of bookmarks.
 */
public class BookmarksViewEvent extends BasicTrackingEvent implements TrackViewEvent {

    public BookmarksViewEvent() {
        super("BOOKMARKS");
    }
}
