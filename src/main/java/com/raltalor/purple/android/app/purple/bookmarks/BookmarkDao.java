package com.raltalor.purple.android.app.purple.bookmarks;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Room access to the {@code bookmarks} table; {@link BookmarkDao2} is its generated implementation.
 */
public interface BookmarkDao extends BaseDao<BookmarkEntity> {

    /** SELECT count(id) FROM bookmarks */
    public Flowable<Long> countBookmarks();

    /** SELECT * FROM bookmarks */
    public Flowable<List<BookmarkEntity>> getAllBookmarks();

    /** The bookmarks whose content id is the content's id or its alias. */
    public Flowable<List<BookmarkEntity>> getBookmarksByContent(String contentId, String contentAlias);

    /** The bookmarks on one page of a content, given by its id or its alias. */
    public Flowable<List<BookmarkEntity>> getBookmarksByContentAndPage(String contentId, String contentAlias, int pageNumber);

    /** DELETE FROM bookmarks */
    public void deleteAll();
}
