package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertEquals;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bookmark repair after a sync: bookmarks whose publication is gone are moved to the publication that now holds
 * their issue, or deleted when the issue is gone too.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueStatusCleanerTest {

    private KioskDatabase kioskDatabase;
    private BookmarkDatabase bookmarkDatabase;
    private BookmarkManagerImpl bookmarks;
    private IssueStatusCleaner cleaner;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        kioskDatabase = Room.inMemoryDatabaseBuilder(context, KioskDatabase.class).build();
        bookmarkDatabase = Room.inMemoryDatabaseBuilder(context, BookmarkDatabase.class).allowMainThreadQueries().build();
        TrackingManager tracking = (TrackingManager) Proxy.newProxyInstance(TrackingManager.class.getClassLoader(),
                new Class<?>[]{TrackingManager.class}, (proxy, method, args) -> null);
        bookmarks = new BookmarkManagerImpl(context, bookmarkDatabase, tracking);
        cleaner = new IssueStatusCleaner(new SqliteKioskRepository(kioskDatabase), bookmarks);
    }

    @After
    public void tearDown() {
        kioskDatabase.close();
        bookmarkDatabase.close();
    }

    @Test
    public void afterASyncBookmarksOfAGonePublicationAreRelinkedOrDeleted() {
        save("news/news-2", 1);
        save("old/news-1", 2);
        save("old/gone", 3);

        cleaner.synchronize(catalog()).blockingFirst();

        List<String> ids = new ArrayList<>();
        for (Bookmark bookmark : bookmarks.getAllBookmarks().blockingFirst()) {
            ids.add(bookmark.getContentId() + "@" + bookmark.getPageNumber());
        }
        Collections.sort(ids);
        assertEquals(java.util.Arrays.asList("news/news-1@2", "news/news-2@1"), ids);
    }

    private void save(String contentId, int page) {
        Bookmark bookmark = bookmarks.newBookmark();
        bookmark.setContentId(contentId);
        bookmark.setPageNumber(page);
        bookmark.setTitle("Page " + page);
        bookmarks.saveThumbnail(bookmark, null);
    }

    private static Catalog catalog() {
        Publication2 news = new Publication2();
        news.setId("news");
        news.setSortIndex(0);
        news.setVersion(1);
        news.getCategories().add(issue("news-1", 1000L));
        news.getCategories().add(issue("news-2", 2000L));
        Catalog catalog = new Catalog();
        catalog.setPublications(new ArrayList<>(Collections.singletonList(news)));
        IssueUtils.linkKioskHierarchy(catalog);
        return catalog;
    }

    private static Issue issue(String id, long date) {
        Issue issue = new Issue();
        issue.setId(id);
        issue.setPublicationDate(new Date(date));
        issue.setVersion(1);
        return issue;
    }
}
