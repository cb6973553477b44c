package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.news;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestKiosk;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The automatic deletion of old issues over the real issue storage, kiosk manager and bookmarks, with the catalog and
 * the issue packages served by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurpleIssueCleanupManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestKiosk kiosk;
    private IssueStorage storage;
    private PurpleSettingsManager settings;
    private PurpleIssueCleanupManager cleanup;

    @Before
    public void setUp() throws IOException {
        settings = KioskTestSupport.settings();
        kiosk = new TestKiosk(KioskEventBusImpl::new).serve(folder, settings, news(1, "", ""), news(2, "", ""),
                news(3, "", ""), news(4, "", ""));
        storage = kiosk.storage;
        cleanup = new PurpleIssueCleanupManager(kiosk.app, storage, new KioskAppConfig(kiosk.app, null), settings,
                kiosk.bookmarks, kiosk.manage(kiosk));
        kiosk.settings = cleanup;
        kiosk.synced();
    }

    @After
    public void tearDown() {
        kiosk.server.stop();
    }

    @Test
    public void aDownloadBeyondTheMaximumDeletesTheLeastRecentlyOpenedIssue() throws InterruptedException {
        cleanup.enableWithDefaultSettings();
        settings.setIntegerSetting(AppResources.StringResources.pref_kiosk_issue_cleanup_max_issue_count, 2);

        download("news-1");
        download("news-2");
        cleanup.onIssueOpen("news-1");
        cleanup.onIssueClose("news-1");
        download("news-3");

        // news-1 was read after news-2 was downloaded: news-2 is the least recently used one
        idleUntil(() -> !storage.isDownloaded(issue("news-2")));
        assertTrue(storage.isDownloaded(issue("news-1")));
        assertTrue(storage.isDownloaded(issue("news-3")));
    }

    @Test
    public void openAndBookmarkedIssuesAreKept() throws InterruptedException {
        cleanup.enableWithDefaultSettings();
        settings.setIntegerSetting(AppResources.StringResources.pref_kiosk_issue_cleanup_max_issue_count, 1);

        download("news-1");
        Bookmark bookmark = kiosk.bookmarks.newBookmark();
        bookmark.setContentId(issue("news-1").getUrl());
        kiosk.bookmarks.saveThumbnail(bookmark, null);
        download("news-2");
        cleanup.onIssueOpen("news-2");
        download("news-3");
        shortWait();
        assertTrue(storage.isDownloaded(issue("news-1")));
        assertTrue(storage.isDownloaded(issue("news-2")));
        assertTrue(storage.isDownloaded(issue("news-3")));

        // closed, news-2 may go: news-4 is the newer one
        cleanup.onIssueClose("news-2");
        download("news-4");
        idleUntil(() -> !storage.isDownloaded(issue("news-2")));
        assertTrue(storage.isDownloaded(issue("news-1")));
        assertTrue(storage.isDownloaded(issue("news-4")));
    }

    @Test
    public void nothingIsDeletedUntilTheUserTurnsItOn() throws InterruptedException {
        settings.setIntegerSetting(AppResources.StringResources.pref_kiosk_issue_cleanup_max_issue_count, 1);
        download("news-1");
        download("news-2");
        download("news-3");
        shortWait();
        assertTrue(storage.isDownloaded(issue("news-1")));
        assertTrue(storage.isDownloaded(issue("news-2")));
        assertFalse(cleanup.getIssueCleanupEnabledByUser());
    }

    @Test
    public void turningItOnInTheSettingsDeletesTheIssuesBeyondTheMaximumAtOnce() throws InterruptedException {
        settings.setIntegerSetting(AppResources.StringResources.pref_kiosk_issue_cleanup_max_issue_count, 1);
        download("news-1");
        download("news-2");

        settings.setBooleanSetting(AppResources.StringResources.pref_kiosk_issue_cleanup_enabled, true);
        cleanup.onIssueCleanupSettingChanged();

        idleUntil(() -> !storage.isDownloaded(issue("news-1")));
        assertTrue(storage.isDownloaded(issue("news-2")));
        // the user chose in the settings: the info dialog isn't offered any more
        assertFalse(cleanup.shouldShowInfoDialog());
    }

    private void download(String id) throws InterruptedException {
        Issue issue = issue(id);
        // the issue storage's verbs are used crosswise: deleteIssue(issue) starts the download
        storage.deleteIssue(issue);
        idleUntil(() -> storage.isDownloaded(issue));
        // the access times are kept in milliseconds: the next one is later
        Thread.sleep(5);
    }

    private static void shortWait() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private Issue issue(String id) {
        return kiosk.issue(id);
    }
}
