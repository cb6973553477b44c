package com.raltalor.purple.android.app.bookmarks;

import android.graphics.Bitmap;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Stores, finds and deletes the user's bookmarks.
 */
public interface BookmarkManager {

    /** All bookmarks; emits again whenever the bookmarks change. */
    public Flowable<List<Bookmark>> getAllBookmarks();

    /** The bookmarks of one content, given by its id or alias. */
    public Flowable<List<Bookmark>> searchBookmarks(String query);

    /** The bookmarks on one page of a content, given by its id or alias. */
    public Flowable<List<Bookmark>> searchBookmarksPage(String query, int page);

    /** Saves a new bookmark (made by {@link #newBookmark()}) with its page thumbnail. */
    public void saveThumbnail(Bookmark bookmark, Bitmap thumbnail);

    public void updateBookmark(Bookmark bookmark);

    /** Deletes a bookmark and its thumbnail; true when it was deleted. */
    public boolean deleteBookmark(Bookmark bookmark);

    /** Deletes all bookmarks of a content; true when all were deleted. */
    public boolean deleteBookmarks(String query);

    /** Deletes the bookmarks on one page of a content; true when all were deleted. */
    public boolean deleteBookmarksPage(String query, int page);

    public void clearAll();

    /** A new, unsaved bookmark to fill in. */
    public Bookmark newBookmark();
}
