package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.content.manager.PackageStore;
import com.raltalor.purple.android.content.manager.StoragePathPackages;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;

/**
 * The automatic deletion of old issues over the real issue storage, kiosk manager and bookmarks, with the catalog and
 * the issue packages served by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurpleIssueCleanupManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private File served;
    private KioskBackendServer server;
    private IssueStorage storage;
    private KioskManagerImpl manager;
    private BookmarkManagerImpl bookmarks;
    private PurpleSettingsManager settings;
    private PurpleIssueCleanupManager cleanup;

    @Before
    public void setUp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        served = folder.newFolder("backend");
        writeCatalog();
        for (int i = 1; i <= 4; i++) {
            Files.write(new File(served, "news-" + i + ".zip").toPath(), new byte[]{1, 2, 3, (byte) i});
        }
        server = new KioskBackendServer(served, 1, 0).start();

        final StoragePath internal = new StoragePath(folder.newFolder("content"), StoragePath.Type.INTERNAL);
        StorageManager storageManager = new StorageManager() {
            @Override public Observable<StoragePath> getStoragePaths() { return Observable.just(internal); }
            @Override public Single<Boolean> isAvailable(StoragePath path) { return Single.just(true); }
            @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
            @Override public void removeStoragePath(StoragePath path) { }
        };
        AndroidContentManager contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
        contentManager.initialize().blockingAwait();
        settings = new PurpleSettingsManager(application, new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("settings-test", Context.MODE_PRIVATE)));
        storage = new IssueContentManager(contentManager, new KioskAppConfig(application, null),
                (publication, download) -> Uri.parse(server.url()).buildUpon().appendEncodedPath(download.getUrl()).build(),
                settings);
        bookmarks = new BookmarkManagerImpl(application, Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class)
                .allowMainThreadQueries().build(), stub(TrackingManager.class));
        manager = newManager();
        cleanup = new PurpleIssueCleanupManager(application, storage, new KioskAppConfig(application, null), settings,
                bookmarks, manager);
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());
    }

    @After
    public void tearDown() {
        server.stop();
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
        Bookmark bookmark = bookmarks.newBookmark();
        bookmark.setContentId(issue("news-1").getUrl());
        bookmarks.saveThumbnail(bookmark, null);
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
        return (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), id);
    }

    private KioskManagerImpl newManager() {
        KioskAPI api = new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url())
                .build()
                .create(KioskAPI.class);
        SqliteKioskRepository repository = new SqliteKioskRepository(
                Room.inMemoryDatabaseBuilder(application, KioskDatabase.class).build());
        SimplePersistentDataService preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("kiosk-test", Context.MODE_PRIVATE));
        final File config = new File(folder.getRoot(), "config");
        FontManager files = (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null);
        CategoriesManager categories = new CategoriesManager(files, new Persister(), stub(ErrorReporter.class));
        PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
        return new KioskManagerImpl(application, new TestKiosk(application), stub(MenuManager.class),
                storage, new ConnectivityServiceImpl(application,
                        (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)),
                new SharedPreferencesBookmarkStore(application.getSharedPreferences("app-state", Context.MODE_PRIVATE)),
                api, new IssueStatusCleaner(repository, bookmarks),
                stub(StoreManager.class), preferences, new KioskAppConfig(application, null), stub(EntitlementManager.class),
                stub(ActionUrlManager.class), bookmarks, null, repository, categories, () -> lifecycle);
    }

    /** The kiosk as the app hosts it. */
    private final class TestKiosk extends KioskApplication {

        TestKiosk(Application application) {
            super(application);
            setKioskProvider(() -> new com.raltalor.purple.android.kiosk.KioskEventBusImpl());
        }

        @Override public EntitlementManager getEntitlementManager() { return stub(EntitlementManager.class); }
        @Override public StoreManager getStore() { return stub(StoreManager.class); }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return null; }
        @Override public KioskManager getKioskManager() { return manager; }
        @Override public IssueStorage getStorage() { return storage; }
        @Override public DownloadState getKioskSettings() { return cleanup; }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }

    private void writeCatalog() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n"
                + "  <displayName>News</displayName>\n");
        for (int i = 1; i <= 4; i++) {
            xml.append("  <issue issueId=\"news-").append(i).append("\" index=\"").append(i)
                    .append("\" version=\"1\" pubDate=\"2024-0").append(i).append("-01\">\n")
                    .append("   <displayName>News ").append(i).append("</displayName>\n")
                    .append("   <contentBundle id=\"b-news-").append(i).append("\" version=\"1\" url=\"news-").append(i)
                    .append(".zip\" contentLength=\"4\" numberOfPages=\"1\"/>\n")
                    .append("  </issue>\n");
        }
        xml.append(" </publication>\n</kiosk>\n");
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(),
                xml.toString().getBytes(StandardCharsets.UTF_8));
    }
}
