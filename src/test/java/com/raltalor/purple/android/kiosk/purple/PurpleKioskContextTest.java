package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1, the kiosk bootstrap: the kiosk context builds its component, is injected by it with the kiosk module's
 * objects (database {@code kiosk.db}, HTTP client, kiosk API, synchronizer, ...), and on init the kiosk manager syncs
 * the catalog from the backend stand-in, or after a restart restores it from the database and syncs again only once
 * the catalog is older than {@code kiosk_sync_max_age_minutes} when the app resumes.
 * The component here wires the graph of {@code KioskComponentImpl} (which is not in the build yet) through the
 * kiosk module's providers and the generated injector.
 */
@RunWith(RobolectricTestRunner.class)
public class PurpleKioskContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private File config;
    private KioskBackendServer server;
    private BookmarkDatabase bookmarkDatabase;
    private IssueStorage storage;
    private final PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();

    @Before
    public void setUp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        File served = folder.newFolder("backend");
        config = folder.newFolder("config");
        KioskTestSupport.writeNews(served, KioskTestSupport.news(1, "", ""), KioskTestSupport.news(2, "", ""));
        server = new KioskBackendServer(served).start();
        bookmarkDatabase = Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class).allowMainThreadQueries().build();

        storage = KioskTestSupport.issueStorage(folder.newFolder("content"), server::url, stub(SettingsManager.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theKioskContextBuildsItsComponentIsInjectedAndSyncsTheCatalogOnInit() throws Exception {
        TestComponentBuilder builder = new TestComponentBuilder();
        PurpleKioskContext kiosk = newKiosk(builder);

        assertSame(application, builder.application);
        assertSame(kiosk, builder.kioskContext);
        assertSame(builder.built, kiosk.getContextComponent());
        assertEquals(0, builder.built.injections);

        kiosk.onInit();

        assertEquals(1, builder.built.injections);
        KioskManagerImpl manager = (KioskManagerImpl) kiosk.getKioskManager();
        assertSame(builder.built.manager, manager);
        assertSame(storage, kiosk.getStorage());
        assertEquals(new KioskAppConfig(application, null).getAppId(), kiosk.getAppId());
        idleUntil(() -> manager.getLastSyncTime() > 0 && ids(kiosk).size() == 2);
        assertEquals("[news-1, news-2]", ids(kiosk).toString());
        assertTrue(server.getRequests().toString(), server.getRequests().get(0).startsWith("/kiosk.xml"));
        // the catalog went into the kiosk database the kiosk module opened
        Catalog stored = builder.built.repository.getKiosk().blockingGet();
        assertEquals(2, stored.getPublications().get(0).getCategories().size());
        assertEquals(1, builder.built.injections);
    }

    @Test
    public void aRestartedKioskRestoresFromTheDatabaseAndSyncsWhenStaleOnResume() throws Exception {
        PurpleKioskContext first = newKiosk(new TestComponentBuilder());
        first.onInit();
        KioskManagerImpl firstManager = (KioskManagerImpl) first.getKioskManager();
        idleUntil(() -> firstManager.getLastSyncTime() > 0 && ids(first).size() == 2);
        idleUntil(() -> !firstManager.isSyncInProgress());
        int requests = server.getRequests().size();

        TestComponentBuilder builder = new TestComponentBuilder();
        PurpleKioskContext restarted = newKiosk(builder);
        restarted.onInit();

        // restored from kiosk.db; the catalog is fresh, so no request
        idleUntil(() -> ids(restarted).size() == 2);
        assertEquals("[news-1, news-2]", ids(restarted).toString());
        assertEquals(requests, server.getRequests().size());

        // an hour later the app comes back to the foreground: the stale catalog is synced
        builder.built.preferences.store("PURPLE_KIOSK_LAST_SYNC", System.currentTimeMillis() - 3600000L * 24);
        lifecycle.onNext(AppLifecycleEvent.Resumed.INSTANCE);
        idleUntil(() -> server.getRequests().size() > requests);
        assertTrue(server.getRequests().get(requests).startsWith("/kiosk.xml"));
    }

    @Test
    public void theKioskContextBuildsTheGeneratedKioskComponent() {
        PurpleKioskContext kiosk = new PurpleKioskContext(application, KioskComponentImpl.builder());

        assertTrue(String.valueOf(kiosk.getContextComponent()), kiosk.getContextComponent() instanceof KioskComponentImpl);
        assertTrue(kiosk.getContextComponent().activityComponentBuilder() != null);
    }

    private PurpleKioskContext newKiosk(TestComponentBuilder builder) {
        PurpleKioskContext kiosk = new PurpleKioskContext(application, builder);
        // the app hands the kiosk its providers (PurpleModule.provideKioskApplication)
        SharedPreferences appState = application.getSharedPreferences("app-state", Context.MODE_PRIVATE);
        kiosk.setMenuProvider(() -> stub(MenuManager.class));
        kiosk.setActionUrlManagerProvider(() -> stub(ActionUrlManager.class));
        kiosk.setAppProvider(() -> new SharedPreferencesBookmarkStore(appState));
        kiosk.setMenuActionProvider(() -> new BookmarkManagerImpl(application, bookmarkDatabase, stub(TrackingManager.class)));
        kiosk.setNavigationProvider(() -> (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null));
        kiosk.setErrorReporterProvider(() -> stub(ErrorReporter.class));
        kiosk.setAppLifecycleServiceProvider(() -> () -> lifecycle);
        return kiosk;
    }

    private static List<String> ids(PurpleKioskContext kiosk) {
        TestObserver<Catalog> observer = ((KioskManagerImpl) kiosk.getKioskManager()).observeKiosk().take(1).test();
        List<String> ids = new ArrayList<>();
        if (observer.valueCount() == 0) {
            return ids;
        }
        for (Publication2 publication : observer.values().get(0).getPublications()) {
            for (Issue issue : publication.getCategories()) {
                ids.add(issue.getId());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private final class TestComponentBuilder implements KioskComponent.Builder {
        Application application;
        PurpleKioskContext kioskContext;
        TestComponent built;

        @Override
        public KioskComponent.Builder application(Application application) {
            this.application = application;
            return this;
        }

        @Override
        public KioskComponent.Builder kioskContext(PurpleKioskContext kioskContext) {
            this.kioskContext = kioskContext;
            return this;
        }

        @Override
        public KioskComponent build() {
            built = new TestComponent(application, kioskContext);
            return built;
        }
    }

    /** The graph of the kiosk component, made with the kiosk module's providers. */
    private final class TestComponent implements KioskComponent {
        final Application application;
        final PurpleKioskContext context;
        int injections;
        KioskManagerImpl manager;
        SqliteKioskRepository repository;
        PersistentDataService preferences;

        TestComponent(Application application, PurpleKioskContext context) {
            this.application = application;
            this.context = context;
        }

        @Override
        public void inject(PurpleKioskContext instance) {
            injections++;
            KioskAppConfig appConfig = new KioskAppConfig(application, PurpleKioskModule.provideAppConfig(context));
            preferences = PurpleKioskModule.createPreferenceStore(application.getResources(),
                    application.getSharedPreferences("kiosk-prefs", Context.MODE_PRIVATE));
            KioskDatabase database = PurpleKioskModule.createKioskDatabase(application);
            repository = new SqliteKioskRepository(database);
            KioskStore store = PurpleKioskModule.createKioskDataAccess(repository);
            OkHttpClient client = PurpleKioskModule.createHttpClient(
                    Collections.<Interceptor>singleton(PurpleKioskModule.createUserAgentInterceptor()),
                    PurpleKioskModule.createLoggingInterceptor(appConfig));
            CategoriesManager categories = new CategoriesManager(PurpleKioskModule.provideAppLifecycle(context),
                    PurpleKioskModule.createSerializer(), PurpleKioskModule.provideAppAnalytics(context));
            manager = new KioskManagerImpl(application, PurpleKioskModule.createKioskComponent(context),
                    PurpleKioskModule.provideMenuController(context), storage,
                    PurpleKioskModule.createConnectivityChecker(
                            (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE), application),
                    PurpleKioskModule.provideAppSession(context),
                    PurpleKioskModule.createKioskApi(PurpleKioskModule.createKioskRetrofit(client, HttpUrl.get(server.url()))),
                    PurpleKioskModule.createKioskDataRepository(store, PurpleKioskModule.provideAppEventHandler(context)),
                    stub(StoreManager.class), preferences, appConfig, stub(EntitlementManager.class),
                    PurpleKioskModule.provideActionUrlManager(context), PurpleKioskModule.provideAppEventHandler(context),
                    null, store, categories, PurpleKioskModule.provideAppDataStore(context));
            PurpleKioskContextInjector.injectKioskAppConfig(instance, appConfig);
            PurpleKioskContextInjector.injectKioskSettings(instance, PurpleKioskModule.createIssueStorage((IssueContentManager) storage));
            PurpleKioskContextInjector.injectKioskManagerImpl(instance, manager);
            PurpleKioskContextInjector.injectPersistentDataServiceProvider(instance, () -> preferences);
            PurpleKioskContextInjector.injectKioskRepository(instance, store);
            PurpleKioskContextInjector.injectApiUrlBuilder(instance, PurpleKioskModule.createHttpConfig(application,
                    context, PurpleKioskModule.provideAppInfo(context), appConfig));
        }

        @Override
        public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
            throw new UnsupportedOperationException("no kiosk screens in this test");
        }
    }
}
