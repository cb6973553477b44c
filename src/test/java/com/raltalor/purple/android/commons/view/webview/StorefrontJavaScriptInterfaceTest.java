package com.raltalor.purple.android.commons.view.webview;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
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
import com.raltalor.purple.android.kiosk.purple.IssueStatusCleaner;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskSyncEvent;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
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

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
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
 * The HTML storefront's bridge over the real kiosk manager and issue storage, with the catalog and the issue packages
 * served by the backend stand-in; the page's side is the scripts the bridge runs in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class StorefrontJavaScriptInterfaceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private File served;
    private KioskBackendServer server;
    private IssueStorage storage;
    private KioskManagerImpl manager;
    private StorefrontJavaScriptInterface storefront;
    /** The scripts the bridge ran in the page. */
    private final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    /** The page: records the callbacks the bridge runs in it. */
    private class RecordingWebView extends PurpleWebView {
        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void executeJavaScript(String script) {
            scripts.add(script);
        }
    }

    @Before
    public void setUp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        served = folder.newFolder("backend");
        writeCatalog();
        Files.write(new File(served, "news-1.zip").toPath(), new byte[]{1, 2, 3, 4});
        Files.write(new File(served, "news-2.zip").toPath(), new byte[]{5, 6, 7, 8});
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
        storage = new com.raltalor.purple.android.kiosk.purple.service.IssueContentManager(contentManager,
                new KioskAppConfig(application, null),
                (publication, download) -> Uri.parse(server.url()).buildUpon().appendEncodedPath(download.getUrl()).build(),
                stub(SettingsManager.class));
        manager = newManager();
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());

        // the page is shown in a screen: the bridge posts its state events to the attached web view
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RecordingWebView webView = new RecordingWebView(activity);
        activity.setContentView(webView);
        storefront = new StorefrontJavaScriptInterface(webView);
        storefront.setKioskContext(new TestKiosk(application));
        storefront.setDownloadManager(storage);
        storefront.setPurchasesManager(freeIssuesStore());
    }

    @After
    public void tearDown() {
        storefront.release();
        server.stop();
    }

    @Test
    public void thePageGetsThePublicationsIssuesAndIssueStates() throws Exception {
        storefront.getPublications("p");
        JSONArray publications = result("_onPublicationsLoaded", "p");
        assertEquals(1, publications.length());
        assertEquals("news", publications.getJSONObject(0).getString("publicationId"));

        storefront.getIssues("news", "i");
        JSONArray issues = result("_onIssuesLoaded", "i");
        assertEquals(2, issues.length());

        storefront.getIssueStates(new String[]{"news-1", "news-2"}, "s");
        JSONArray states = result("_onIssueStatesLoaded", "s");
        assertEquals("AVAILABLE", stateOf(states, "news-1"));
        // news-2 is paid, and the store has no purchase of it
        assertEquals("PURCHASABLE", stateOf(states, "news-2"));
    }

    @Test
    public void thePageStartsAndDeletesADownload() throws Exception {
        Publication issue = IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-1");
        storefront.hasIssueStateListeners(true);
        storefront.startDownload("news-1");
        idleUntil(() -> storage.isDownloaded(issue));
        assertTrue(new File(storage.getIssueFile(issue), "news-1.zip").exists()
                || storage.getIssueFile(issue).exists());
        // the page was told about the download as it went
        idleUntil(() -> scriptsContaining("INSTALLED") > 0 || scriptsContaining("DOWNLOADING") > 0);

        storefront.getIssueStates(new String[]{"news-1"}, "s");
        assertEquals("INSTALLED", stateOf(result("_onIssueStatesLoaded", "s"), "news-1"));

        storefront.deleteIssue("news-1", "d");
        String deleted = awaitScript("_onIssueDeleted", "d");
        assertFalse(storage.isDownloaded(issue));
        assertTrue(deleted, deleted.contains("\"state\":\"AVAILABLE\""));
    }

    private int scriptsContaining(String text) {
        synchronized (scripts) {
            int count = 0;
            for (String script : scripts) {
                if (script.contains(text)) {
                    count++;
                }
            }
            return count;
        }
    }

    private static String stateOf(JSONArray states, String issueId) throws Exception {
        for (int i = 0; i < states.length(); i++) {
            JSONObject state = states.getJSONObject(i);
            if (issueId.equals(state.getString("issueId"))) {
                return state.getString("state");
            }
        }
        return null;
    }

    private String awaitScript(String callback, String callbackId) {
        String prefix = "window.purple.storefront." + callback + "(\"" + callbackId + "\", ";
        final String[] found = new String[1];
        idleUntil(() -> {
            synchronized (scripts) {
                for (String script : scripts) {
                    if (script.startsWith(prefix)) {
                        found[0] = script;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0].substring(prefix.length(), found[0].length() - 2);
    }

    private JSONArray result(String callback, String callbackId) throws Exception {
        return new JSONArray(awaitScript(callback, callbackId));
    }

    /** The purchases as the store reports them: every issue is accessible, only the free ones are owned. */
    private static StoreManager freeIssuesStore() {
        return (StoreManager) Proxy.newProxyInstance(StoreManager.class.getClassLoader(),
                new Class<?>[]{StoreManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isExpired":
                            return true;
                        case "isPurchased":
                            return !((Publication) args[0]).isPaid();
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    private KioskManagerImpl newManager() {
        KioskAPI api = new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url())
                .build()
                .create(KioskAPI.class);
        BookmarkManagerImpl bookmarks = new BookmarkManagerImpl(application,
                Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class).allowMainThreadQueries().build(),
                stub(TrackingManager.class));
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
        @Override public DownloadState getKioskSettings() { return null; }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }

    private void writeCatalog() throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n"
                + "  <displayName>News</displayName>\n"
                + "  <issue issueId=\"news-1\" index=\"1\" version=\"1\" pubDate=\"2024-01-01\">\n"
                + "   <displayName>News 1</displayName>\n"
                + "   <contentBundle id=\"b-news-1\" version=\"1\" url=\"news-1.zip\" contentLength=\"4\" numberOfPages=\"1\"/>\n"
                + "  </issue>\n"
                + "  <issue issueId=\"news-2\" index=\"2\" version=\"1\" pubDate=\"2024-02-01\" paid=\"true\" productId=\"news.2\">\n"
                + "   <displayName>News 2</displayName>\n"
                + "   <contentBundle id=\"b-news-2\" version=\"1\" url=\"news-2.zip\" contentLength=\"4\" numberOfPages=\"1\"/>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + "</kiosk>\n";
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }
}
