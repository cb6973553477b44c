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
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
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
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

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
        KioskTestSupport.writeNews(served, KioskTestSupport.news(1, " tags=\"politics\"", ""),
                KioskTestSupport.news(2, " tags=\"sports\"", ""));
        server = new KioskBackendServer(served, 1, 0).start();
        kioskDatabase = Room.inMemoryDatabaseBuilder(application, KioskDatabase.class).build();
        bookmarkDatabase = Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class).allowMainThreadQueries().build();
        repository = new SqliteKioskRepository(kioskDatabase);
        preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("kiosk-test", Context.MODE_PRIVATE));

        storage = KioskTestSupport.issueStorage(folder.newFolder("content"), server::url, stub(SettingsManager.class));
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
        FontManager files = KioskTestSupport.proxy(FontManager.class, (proxy, method, args) ->
                "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null);
        CategoriesManager categories = new CategoriesManager(files, new Persister(), stub(ErrorReporter.class));
        // the kiosk as the app hosts it; its event bus records what is tracked
        KioskTestSupport.TestKiosk kiosk = new KioskTestSupport.TestKiosk(() -> new com.raltalor.purple.android.kiosk.KioskEventBusImpl() {
            @Override
            public void post(Object event) {
                if (event instanceof com.raltalor.purple.android.app.tracking.TrackingEvent) {
                    events.add("tracked " + ((com.raltalor.purple.android.app.tracking.TrackingEvent) event).getKey());
                }
            }
        });
        kiosk.storage = storage;
        KioskManagerImpl manager = new KioskManagerImpl(application, kiosk, stub(MenuManager.class),
                storage, KioskTestSupport.connectivity(), appComponent, api, new IssueStatusCleaner(repository, bookmarks), stub(StoreManager.class), preferences,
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
