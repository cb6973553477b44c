package com.raltalor.purple.android.app.purple.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.tracking.Tracker;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerImplTest {

    private Context context;
    private BookmarkDatabase database;
    private RecordingTrackingManager tracking;
    private BookmarkManagerImpl manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = Room.inMemoryDatabaseBuilder(context, BookmarkDatabase.class).allowMainThreadQueries().build();
        tracking = new RecordingTrackingManager();
        manager = new BookmarkManagerImpl(context, database, tracking);
    }

    @After
    public void tearDown() {
        database.close();
    }

    @Test
    public void addsListsAndRemovesABookmarkWithItsThumbnail() {
        Bookmark bookmark = newBookmark("issue-1", 3);
        manager.saveThumbnail(bookmark, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        List<Bookmark> all = manager.getAllBookmarks().blockingFirst();
        assertEquals(1, all.size());
        Bookmark saved = all.get(0);
        assertNotNull(saved.getId());
        assertEquals("Sports", saved.getSection());
        File thumbnail = new File(saved.getThumbnailPath());
        assertTrue(thumbnail.exists());
        assertEquals(new File(context.getFilesDir(), "bookmarks"), thumbnail.getParentFile());
        assertEquals("BOOKMARK_SAVED", tracking.events.get(0).getKey());
        assertEquals("issue-1", tracking.events.get(0).getOptionalParameters().get("CONTENT_ID"));
        assertTrue(awaitFlag("HAS_BOOKMARKS", true));

        assertTrue(manager.deleteBookmark(saved));
        assertFalse(thumbnail.exists());
        assertTrue(manager.getAllBookmarks().blockingFirst().isEmpty());
        assertEquals("BOOKMARK_DELETED", tracking.events.get(1).getKey());
        assertTrue(awaitFlag("HAS_BOOKMARKS", false));
        // a bookmark that is no longer stored is not deleted twice
        assertFalse(manager.deleteBookmark(saved));
    }

    @Test
    public void findsBookmarksByIssueOfAContentIdAndByPage() {
        manager.saveThumbnail(newBookmark("issue-1", 3), null);
        manager.saveThumbnail(newBookmark("issue-1", 7), null);
        manager.saveThumbnail(newBookmark("issue-2", 3), null);

        // the reader asks with the content id "publication/issue"; bookmarks are stored under the issue id
        assertEquals(2, manager.searchBookmarks("news/issue-1").blockingFirst().size());
        List<Bookmark> page = manager.searchBookmarksPage("news/issue-1", 7).blockingFirst();
        assertEquals(1, page.size());
        assertEquals(7, page.get(0).getPageNumber());
        assertNullThumbnail(page.get(0));

        assertTrue(manager.deleteBookmarksPage("news/issue-1", 3));
        assertEquals(1, manager.searchBookmarks("issue-1").blockingFirst().size());
        assertTrue(manager.deleteBookmarks("issue-1"));
        assertTrue(manager.searchBookmarks("issue-1").blockingFirst().isEmpty());
        assertEquals(1, manager.getAllBookmarks().blockingFirst().size());

        manager.clearAll();
        assertTrue(manager.getAllBookmarks().blockingFirst().isEmpty());
    }

    @Test
    public void updatesABookmarkAndPassesItInAnIntent() {
        Bookmark bookmark = newBookmark("issue-1", 2);
        bookmark.setState(new byte[] {1, 2, 3});
        manager.saveThumbnail(bookmark, null);
        Bookmark saved = manager.getAllBookmarks().blockingFirst().get(0);
        saved.setNote("read again");
        manager.updateBookmark(saved);

        Bookmark stored = manager.getAllBookmarks().blockingFirst().get(0);
        assertEquals("read again", stored.getNote());

        Intent intent = new Intent().putExtra("EXTRA_BOOKMARK", stored);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        read.setExtrasClassLoader(BookmarkEntity.class.getClassLoader());
        Bookmark passed = read.getParcelableExtra("EXTRA_BOOKMARK");
        assertEquals(stored.getId(), passed.getId());
        assertEquals("read again", passed.getNote());
        assertEquals(3, passed.getState().length);
        assertTrue(passed.isSharingEnabled());
    }

    private static void assertNullThumbnail(Bookmark bookmark) {
        assertEquals(null, bookmark.getThumbnailPath());
    }

    private Bookmark newBookmark(String contentId, int page) {
        Bookmark bookmark = manager.newBookmark();
        bookmark.setContentId(contentId);
        bookmark.setContentName("Daily News");
        bookmark.setSection("Sports");
        bookmark.setTitle("Match report");
        bookmark.setPageNumber(page);
        bookmark.setPresenter("KioskContentPresenter");
        bookmark.setCreated(System.currentTimeMillis());
        bookmark.setSharingEnabled(true);
        return bookmark;
    }

    private boolean awaitFlag(String key, boolean value) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.valueOf(value).equals(tracking.flags.get(key))) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Records what the bookmark manager tracks. */
    private static final class RecordingTrackingManager implements TrackingManager {
        final List<TrackActionEvent> events = new ArrayList<>();
        final Map<String, Boolean> flags = new HashMap<>();

        @Override
        public void trackIntent(Intent intent) {
        }

        @Override
        public void trackUri(Uri uri) {
        }

        @Override
        public void trackEvent(TrackActionEvent event) {
            events.add(event);
        }

        @Override
        public void trackPurchase(TrackPurchaseEvent event) {
        }

        @Override
        public void trackView(TrackViewEvent event) {
        }

        @Override
        public void setAttribute(String key, String value) {
        }

        @Override
        public void setFlag(String key, boolean enabled) {
            flags.put(key, enabled);
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public List<Tracker> getTrackers() {
            return Collections.emptyList();
        }

        @Override
        public boolean isTrackingEnabled() {
            return true;
        }
    }
}
