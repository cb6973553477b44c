/*
 * Stores bookmarks through the database's bookmark DAO and keeps thumbnail images as PNG files in
 * a bookmarks folder under the app's files directory. Queries run on the IO scheduler and emit
 * copied lists. Saving and deleting a bookmark report an event to the tracker, and these
 * operations plus update recompute a HAS_BOOKMARKS tracker flag from a fresh count. The bulk
 * deletes first take a snapshot of the matching bookmarks, then remove them one by one through
 * deleteBookmark, so each one's thumbnail file and event are handled the same way.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.tracking.events.bookmark.BookmarkDeletedEvent;
import com.raltalor.purple.android.app.purple.tracking.events.bookmark.BookmarkSavedEvent;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookmarkManagerImpl implements BookmarkManager {

    private static final Logger logger = LoggerFactory.getLogger(BookmarkManagerImpl.class);
    private final SecureRandom random;
    private final Context context;
    private final BookmarkDatabase database;
    private final TrackingManager tracker;

    public BookmarkManagerImpl(Context context, BookmarkDatabase database, TrackingManager tracker) {
        this.random = new SecureRandom();

        this.context = context;
        this.database = database;
        this.tracker = tracker;

        // Sets the HAS_BOOKMARKS flag from the stored count as soon as the manager exists, before
        // any change is made.
        refreshHasBookmarks();
    }

    @Override
    public Flowable<List<Bookmark>> getAllBookmarks() {
        // map(Lists::newArrayList) copies each emitted list into a new ArrayList before it reaches
        // subscribers.
        return database.bookmarkDao().getAllBookmarks().subscribeOn(Schedulers.io()).map(Lists::newArrayList);
    }

    @Override
    public Flowable<List<Bookmark>> searchBookmarks(final String query) {
        // The DAO receives the query twice: once converted by IdConverter.toIssueId and once
        // unchanged.
        return database.bookmarkDao()
                .getBookmarksByContent(IdConverter.toIssueId(query), query)
                .subscribeOn(Schedulers.io())
                .map(Lists::newArrayList);
    }

    @Override
    public Flowable<List<Bookmark>> searchBookmarksPage(final String query, final int page) {
        final String contentId = IdConverter.toIssueId(query);
        return database.bookmarkDao()
                .getBookmarksByContentAndPage(contentId, query, page)
                .subscribeOn(Schedulers.io())
                .map(Lists::newArrayList);
    }

    @Override
    public void saveThumbnail(final Bookmark bookmark, final Bitmap thumbnail) {
        try {
            BookmarkEntity concreteBookmark = (BookmarkEntity) bookmark;
            // Five random bytes encode as unpadded URL-safe Base64 into 7 characters, because 40
            // bits need ceil(40/6) = 7 symbols; the file is named that token plus .png.
            File file = new File(thumbnailDirectory(), randomToken(5) + ".png");
            // With a null thumbnail no file is written and the path stays unset, but the bookmark
            // is still inserted, tracked and counted.
            if (thumbnail != null) {
                FileUtils.writeByteArrayToFile(file, MiscUtils.bitmapToPngBytes(thumbnail));
                concreteBookmark.setThumbnailPath(file.getAbsolutePath());
            }
            database.bookmarkDao().insert(concreteBookmark);
            tracker.trackEvent(new BookmarkSavedEvent(bookmark));
            refreshHasBookmarks();
        } catch (IOException e) {
            logger.warn("Error: {}", e.getMessage(), e);
        }
    }

    @Override
    public void updateBookmark(final Bookmark bookmark) {
        database.bookmarkDao().update((BookmarkEntity) bookmark);
        refreshHasBookmarks();
    }

    @Override
    public boolean deleteBookmark(final Bookmark bookmark) {
        // Only a result of exactly 1 deletes the thumbnail, sends the event and refreshes the
        // flag; deleting a bookmark that is not stored returns false with none of these side
        // effects.
        if (database.bookmarkDao().delete((BookmarkEntity) bookmark) == 1) {

            String thumbnailPath = bookmark.getThumbnailPath();
            if (!TextUtils.isEmpty(thumbnailPath)) {
                FileUtils.deleteQuietly(new File(thumbnailPath));
            }
            tracker.trackEvent(new BookmarkDeletedEvent(bookmark));
            refreshHasBookmarks();
            return true;

        }
        return false;
    }

    @Override
    public boolean deleteBookmarks(final String query) {
        // blockingFirst blocks the calling thread until the query's first list arrives.
        List<Bookmark> bookmarks = searchBookmarks(query).blockingFirst();
        int deletedBookmarks = 0;
        for (Bookmark bookmark : bookmarks) {
            if (deleteBookmark(bookmark)) {
                deletedBookmarks++;
            }
        }
        // Example: 3 matches with 2 removed gives false; an empty match list gives true because 0
        // equals 0.
        boolean allDeleted = deletedBookmarks == bookmarks.size();
        refreshHasBookmarks();
        return allDeleted;
    }

    @Override
    public boolean deleteBookmarksPage(final String query, final int page) {
        List<Bookmark> bookmarks = searchBookmarksPage(query, page).blockingFirst();
        int deletedBookmarks = 0;
        for (Bookmark bookmark : bookmarks) {
            if (deleteBookmark(bookmark)) {
                deletedBookmarks++;
            }
        }
        boolean allDeleted = deletedBookmarks == bookmarks.size();
        refreshHasBookmarks();
        return allDeleted;
    }

    @Override
    public void clearAll() {
        database.bookmarkDao().deleteAll();
    }

    @Override
    public Bookmark newBookmark() {
        // Returns the concrete entity type that saveThumbnail, updateBookmark and deleteBookmark
        // cast to; a Bookmark of any other class fails those casts.
        return new BookmarkEntity();
    }

    private String randomToken(final int length) {
        byte[] randomBytes = new byte[length];
        random.nextBytes(randomBytes);
        return BaseEncoding.base64Url().omitPadding().encode(randomBytes);
    }

    private File thumbnailDirectory() {
        final File directory = this.context.getFilesDir();
        final File bookmarkDirectory = new File(directory, "bookmarks");
        // If the folder cannot be created, the failure is only logged and the path is returned
        // anyway.
        if (!bookmarkDirectory.exists() && !bookmarkDirectory.mkdirs()) {
            logger.warn("Could not create bookmark thumbnails directory");
        }
        return bookmarkDirectory;
    }

    @SuppressLint("CheckResult")
    private void refreshHasBookmarks() {
        // The count is read on the IO scheduler and the flag is set on the main thread; the
        // returned Disposable is dropped, hence the CheckResult suppression.
        database.bookmarkDao().countBookmarks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::storeHasBookmarks);
    }

    private void storeHasBookmarks(Long count) throws Exception {
        // Any count above zero, such as 1 or 12, sets the flag to true; 0 sets it to false.
        final boolean hasBookmarks = count > 0L;
        tracker.setFlag("HAS_BOOKMARKS", hasBookmarks);
    }
}
