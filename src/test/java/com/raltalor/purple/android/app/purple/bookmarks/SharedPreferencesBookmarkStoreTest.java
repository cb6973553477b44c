package com.raltalor.purple.android.app.purple.bookmarks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltalor.purple.android.app.AppComponent;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesBookmarkStoreTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("softbookmarks", Context.MODE_PRIVATE);
    private final SharedPreferencesBookmarkStore store = new SharedPreferencesBookmarkStore(preferences);

    @Test
    public void softBookmarkKeepsTheLastPageStateOfEachIssue() {
        store.saveSoftBookmark("issue-1", new byte[] {1, 2});
        store.saveSoftBookmark("issue-2", new byte[] {9});
        store.saveSoftBookmark("issue-1", new byte[] {3, 4, 5});

        // a new store over the same preferences file reads what an earlier session wrote
        SharedPreferencesBookmarkStore later = new SharedPreferencesBookmarkStore(preferences);
        assertArrayEquals(new byte[] {3, 4, 5}, later.loadSoftBookmark("issue-1"));
        assertArrayEquals(new byte[] {9}, later.loadSoftBookmark("issue-2"));

        later.removeSoftBookmark("issue-1");
        assertNull(store.loadSoftBookmark("issue-1"));
        assertNull(store.loadSoftBookmark("unknown"));
    }

    @Test
    public void undecodableSoftBookmarkReadsAsNone() {
        preferences.edit().putString("broken", "%%%not base64").apply();
        assertNull(store.loadSoftBookmark("broken"));
    }

    @Test
    public void lastContentIdIsStoredClearedAndAnnounced() {
        AtomicInteger changes = new AtomicInteger();
        AppComponent.Listener listener = changes::incrementAndGet;
        store.addListener(listener);

        assertFalse(store.getLastContentId().blockingGet().isPresent());
        store.setLastContentId("news/issue-1").blockingAwait();
        assertEquals("news/issue-1", store.getLastContentId().blockingGet().get());
        assertEquals(1, changes.get());

        store.clearLastContentId().blockingAwait();
        assertFalse(store.getLastContentId().blockingGet().isPresent());
        assertEquals(2, changes.get());

        store.removeListener(listener);
        store.setLastContentId("news/issue-2").blockingAwait();
        assertEquals(2, changes.get());
    }
}
