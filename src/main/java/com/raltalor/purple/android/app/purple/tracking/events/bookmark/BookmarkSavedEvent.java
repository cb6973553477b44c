package com.raltalor.purple.android.app.purple.tracking.events.bookmark;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked when the user has saved a bookmark: which content and page.
 */
public class BookmarkSavedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public BookmarkSavedEvent(final Bookmark bookmark) {
        super("BOOKMARK_SAVED");
        addOptionalParameter("CONTENT_ID", bookmark.getContentId());
        addOptionalParameter("CONTENT_NAME", bookmark.getContentName());
        addOptionalParameter("PAGE", String.valueOf(bookmark.getPageNumber()));
    }
}
