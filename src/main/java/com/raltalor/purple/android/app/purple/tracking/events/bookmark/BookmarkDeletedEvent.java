package com.raltalor.purple.android.app.purple.tracking.events.bookmark;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked when the user has deleted a bookmark: which content and page.
 */
public class BookmarkDeletedEvent extends BasicTrackingEvent implements TrackActionEvent {

    public BookmarkDeletedEvent(final Bookmark bookmark) {
        super("BOOKMARK_DELETED");
        addOptionalParameter("CONTENT_ID", bookmark.getContentId());
        addOptionalParameter("CONTENT_NAME", bookmark.getContentName());
        addOptionalParameter("PAGE", String.valueOf(bookmark.getPageNumber()));
    }
}
