package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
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
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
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
 * The kiosk manager against the backend stand-in: the catalog sync and its events, the offline cases, the
 * restore from the database, the category choice, and deleting a downloaded issue.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskManagerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private File served;
    private File config;
    private KioskBackendServer server;
    private KioskDatabase kioskDatabase;
    private BookmarkDatabase bookmarkDatabase;
    private SqliteKioskRepository repository;
    private IssueStorage storage;
    private SimplePersistentDataService preferences;
    private final PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        served = folder.newFolder("backend");
        config = folder.newFolder("config");
        writeCatalog(true);
        server = new KioskBackendServer(served, 1, 0).start();
        kioskDatabase = Room.inMemoryDatabaseBuilder(application, KioskDatabase.class).build();
        bookmarkDatabase = Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class).allowMainThreadQueries().build();
        repository = new SqliteKioskRepository(kioskDatabase);
        preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("kiosk-test", Context.MODE_PRIVATE));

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
        storage = new IssueContentManager(contentManager, new KioskAppConfig(application, null),
                (publication, download) -> Uri.parse(server.url()).buildUpon().appendEncodedPath(download.getUrl()).build(),
                stub(SettingsManager.class));
    }

    @After
    public void tearDown() {
        // the in-memory databases are left to the sandbox: background work of the manager may still hold them
        server.stop();
    }

    @Test
    public void syncFetchesTheCatalogStoresItAndPublishesItsEvents() {
        KioskManagerImpl manager = newManager();

        List<KioskSyncEvent> sync = await(manager.kioskSyncEvents());

        // the limited first pass (newest issues only), then the full catalog
        assertEquals("[STARTED, KIOSK_AVAILABLE, FINISHED, STARTED, KIOSK_AVAILABLE, FINISHED]", types(sync).toString());
        assertTrue(sync.get(1).isLimited());
        assertEquals(Collections.singletonList("news-2"), ids(sync.get(1).getCatalog()));
        assertEquals("[news-1, news-2]", ids(manager.loadKiosk().blockingGet()).toString());
        assertEquals("[news-1, news-2]", ids(repository.getKiosk().blockingGet()).toString());
        assertTrue(events.contains("updated"));
        assertTrue(manager.getLastSyncTime() > 0);
        assertFalse(manager.isKioskStale());
        assertEquals("/kiosk.xml?limited=true", server.getRequests().get(0));
    }

    @Test
    public void offlineWithoutACatalogReportsNoConnection() {
        goOffline();
        KioskManagerImpl manager = newManager();

        List<KioskSyncEvent> sync = await(manager.kioskSyncEvents());

        assertEquals(1, sync.size());
        assertEquals(KioskManager.ErrorType.NO_CONNECTION, sync.get(0).getErrorType());
        assertTrue(events.contains("error NO_CONNECTION"));
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void afterASyncARestartRestoresTheCatalogFromTheDatabaseAndOfflineShowsIt() {
        await(newManager().kioskSyncEvents());
        int requests = server.getRequests().size();
        goOffline();

        KioskManagerImpl restarted = newManager();
        restarted.refreshKioskState();
        Catalog restored = awaitKiosk(restarted);
        assertEquals("[news-1, news-2]", ids(restored).toString());

        List<KioskSyncEvent> offline = await(restarted.kioskSyncEvents());
        assertEquals("[KIOSK_AVAILABLE, FINISHED]", types(offline).toString());
        assertEquals(requests, server.getRequests().size());
    }

    @Test
    public void aCategoryChoiceIsSavedAndResyncsWithItsTags() throws IOException {
        Files.write(new File(config, "categories.xml").toPath(), ("<categories><type/>"
                + "<category identifier=\"sport\" tags=\"sports\"><title locale=\"en\">Sport</title></category>"
                + "</categories>").getBytes(StandardCharsets.UTF_8));
        KioskManagerImpl manager = newManager();
        await(manager.kioskSyncEvents());

        TestObserver<Void> choice = manager.addCategory("sport", "sports").test();
        idleUntil(() -> choice.isTerminated());

        choice.assertComplete();
        assertEquals("sports", manager.getKioskId());
        assertEquals(CategorySelectionStatus.DONE, manager.getCategorySelectionStatus());
        List<String> requests = server.getRequests();
        assertTrue(requests.toString(), requests.contains("/kiosk.xml?tags=sports&limited=true")
                || requests.contains("/kiosk.xml?limited=true&tags=sports"));
        assertTrue(requests.toString(), requests.get(requests.size() - 1).equals("/kiosk.xml?tags=sports"));
        // only the tagged issue is left, marked as filtered
        Catalog filtered = manager.loadKiosk().blockingGet();
        assertEquals(Collections.singletonList("news-2"), ids(filtered));
        assertTrue(filtered.getPublications().get(0).getCategories().get(0).isFilteredByTags());
    }

    @Test
    public void deletingADownloadedIssueRemovesItsContent() throws IOException {
        Files.write(new File(served, "news-2.zip").toPath(), new byte[]{1, 2, 3, 4});
        KioskManagerImpl manager = newManager();
        await(manager.kioskSyncEvents());
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-2");
        storage.deleteIssue(issue);
        idleUntil(() -> storage.isDownloaded(issue));
        assertNotNull(storage.getIssueFile(issue));

        TestObserver<Void> delete = manager.deleteIssue(issue).test();
        idleUntil(() -> delete.isTerminated());

        delete.assertComplete();
        assertFalse(storage.isDownloaded(issue));
        assertTrue(events.toString(), events.contains("tracked KIOSK_ISSUE_DELETED"));
    }

    private KioskManagerImpl newManager() {
        KioskAPI api = new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url())
                .build()
                .create(KioskAPI.class);
        TrackingManager tracking = stub(TrackingManager.class);
        BookmarkManagerImpl bookmarks = new BookmarkManagerImpl(application, bookmarkDatabase, tracking);
        SharedPreferences appState = application.getSharedPreferences("app-state", Context.MODE_PRIVATE);
        AppComponent appComponent = new SharedPreferencesBookmarkStore(appState);
        FontManager files = (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null);
        CategoriesManager categories = new CategoriesManager(files, new Persister(), stub(ErrorReporter.class));
        KioskManagerImpl manager = new KioskManagerImpl(application, new TestKiosk(application), stub(MenuManager.class),
                storage, new ConnectivityServiceImpl(application,
                        (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)),
                appComponent, api, new IssueStatusCleaner(repository, bookmarks), stub(StoreManager.class), preferences,
                new KioskAppConfig(application, null), stub(EntitlementManager.class), stub(ActionUrlManager.class),
                bookmarks, null, repository, categories, () -> lifecycle);
        manager.addListener(new KioskManager.ListenerAdapter() {
            @Override
            public void onIssueUpdated(Catalog result, boolean multiChannel) {
                events.add("updated");
            }

            @Override
            public void onError(KioskManager.ErrorType type, Exception e, Catalog result, boolean multiChannel) {
                events.add("error " + type);
            }
        });
        return manager;
    }

    /** The kiosk as the app hosts it; its event bus records what is tracked. */
    private final class TestKiosk extends KioskApplication {

        TestKiosk(Application application) {
            super(application);
            setKioskProvider(() -> new com.raltalor.purple.android.kiosk.KioskEventBusImpl() {
                @Override
                public void post(Object event) {
                    if (event instanceof com.raltalor.purple.android.app.tracking.TrackingEvent) {
                        events.add("tracked " + ((com.raltalor.purple.android.app.tracking.TrackingEvent) event).getKey());
                    }
                }
            });
        }

        @Override public EntitlementManager getEntitlementManager() { return stub(EntitlementManager.class); }
        @Override public StoreManager getStore() { return stub(StoreManager.class); }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return null; }
        @Override public KioskManager getKioskManager() { return null; }
        @Override public IssueStorage getStorage() { return storage; }
        @Override public DownloadState getKioskSettings() { return null; }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }

    private void writeCatalog(boolean withOldIssue) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n"
                + "  <displayName>News</displayName>\n"
                + (withOldIssue ? "  <issue issueId=\"news-1\" index=\"1\" version=\"1\" pubDate=\"2024-01-01\" tags=\"politics\">\n"
                + "   <displayName>News 1</displayName>\n"
                + "  </issue>\n" : "")
                + "  <issue issueId=\"news-2\" index=\"2\" version=\"1\" pubDate=\"2024-02-01\" tags=\"sports\">\n"
                + "   <displayName>News 2</displayName>\n"
                + "   <contentBundle id=\"b-news-2\" version=\"1\" url=\"news-2.zip\" contentLength=\"4\" numberOfPages=\"1\"/>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + "</kiosk>\n";
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    private void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static <T> List<T> await(Observable<T> observable) {
        TestObserver<T> observer = observable.test();
        idleUntil(() -> observer.isTerminated());
        observer.assertNoErrors();
        return observer.values();
    }

    private static Catalog awaitKiosk(KioskManagerImpl manager) {
        TestObserver<Catalog> observer = manager.observeKiosk().take(1).test();
        idleUntil(() -> observer.isTerminated());
        return observer.values().get(0);
    }

    private static List<KioskSyncEvent.Type> types(List<KioskSyncEvent> events) {
        List<KioskSyncEvent.Type> types = new ArrayList<>();
        for (KioskSyncEvent event : events) {
            types.add(event.getType());
        }
        return types;
    }

    private static List<String> ids(Catalog catalog) {
        List<String> ids = new ArrayList<>();
        for (Publication2 publication : catalog.getPublications()) {
            for (Issue issue : publication.getCategories()) {
                ids.add(issue.getId());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * A stand-in for a collaborator this test doesn't exercise: completables complete, singles and observables are
     * empty or never emit, other calls answer their type's default (the store answers "not purchased").
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == Completable.class) {
                return Completable.complete();
            } else if (result == Observable.class) {
                return Observable.never();
            } else if (result == boolean.class) {
                return false;
            } else if (result == int.class) {
                return 0;
            } else if (result == long.class) {
                return 0L;
            } else if (method.getName().startsWith("get") && args != null && args.length == 2
                    && result.isInstance(args[1])) {
                return args[1];
            }
            return null;
        });
    }
}
