package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.PurpleApplication;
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
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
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
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Retrofit;

/**
 * The new-version dialog of a downloaded issue and the paid-issue dialog it leads to, and the issue cell
 * ({@link KioskIssueInfoView}) whose button drives download, cancel, open, update and purchase, in a Purple application
 * whose kiosk is a {@link PurpleKioskContext}, against the backend stand-in and the real issue storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskIssueDialogsTest.TestApplication.class)
public class KioskIssueDialogsTest {

    /** The Purple application without its generated app component: the test hands it its kiosk context. */
    public static class TestApplication extends PurpleApplication {
        @Override
        public void onCreate() {
            // no DaggerPurpleAppComponent here: the test sets the kiosk context itself
        }
    }

    private static PurpleKioskContextActivityComponent component;

    /** A kiosk screen that hosts the dialogs. */
    public static class HostActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return component;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private File served;
    private KioskBackendServer server;
    private IssueStorage storage;
    private KioskManagerImpl manager;
    private PurpleKioskContext kiosk;
    /** What the kiosk was asked to open: content ids and fragments. */
    private final List<Object> opened = new ArrayList<>();
    /** The purchase screens the fragment factory made, by content id. */
    private final List<String> purchaseScreens = new ArrayList<>();
    /** The store purchases started, by product id. */
    private final List<String> purchases = new ArrayList<>();
    /** Where the issue files are fetched from: the backend, or a socket that never answers. */
    private String contentBase;

    /** A kiosk screen with one issue cell, which the screen's kiosk component binds. */
    public static class CellHostFragment extends Fragment implements IssueInfoViewHost, HasPurpleKioskActivityComponent {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.kiosk_search_result_issue_cell, container, false);
        }

        @Override
        public IssueInfoViewBinder getIssueInfoViewBinder() {
            return IssueInfoViewBinder.of(this);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return component;
        }
    }

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        served = folder.newFolder("backend");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n"
                + "  <displayName>News</displayName>\n"
                + "  <issue issueId=\"news-1\" index=\"1\" version=\"1\" pubDate=\"2024-01-01\">\n"
                + "   <displayName>News 1</displayName>\n"
                + "   <contentBundle id=\"b-news-1\" version=\"1\" url=\"news-1.zip\" contentLength=\"4\" numberOfPages=\"1\"/>\n"
                + "  </issue>\n"
                + "  <issue issueId=\"news-2\" index=\"2\" version=\"1\" pubDate=\"2024-02-01\" paid=\"true\">\n"
                + "   <displayName>News 2</displayName>\n"
                + "   <product productId=\"news.2\"/>\n"
                + "   <contentBundle id=\"b-news-2\" version=\"1\" url=\"news-2.zip\" contentLength=\"4\" numberOfPages=\"1\"/>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + "</kiosk>\n";
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "news-1.zip").toPath(), new byte[]{1, 2, 3, 4});
        Files.write(new File(served, "news-2.zip").toPath(), new byte[]{1, 2, 3, 4});
        server = new KioskBackendServer(served, 1, 0).start();
        contentBase = server.url();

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
                (publication, download) -> Uri.parse(contentBase).buildUpon().appendEncodedPath(download.getUrl()).build(),
                stub(SettingsManager.class));

        final StoreManager fallbackStore = stub(StoreManager.class);
        final StoreManager store = (StoreManager) Proxy.newProxyInstance(StoreManager.class.getClassLoader(),
                new Class<?>[]{StoreManager.class}, (proxy, method, args) -> { // the store has no purchase
                    if (method.getName().equals("fetch")) {
                        return Single.just(args[0]); // the price is known
                    }
                    if (method.getName().equals("startPurchase")) {
                        purchases.add((String) args[1]);
                        return null;
                    }
                    return method.invoke(fallbackStore, args);
                });
        final KioskFragmentFactory fragments = new TestFragmentFactory();
        kiosk = new PurpleKioskContext(application, new KioskComponent.Builder() {
            @Override public KioskComponent.Builder application(Application app) { return this; }
            @Override public KioskComponent.Builder kioskContext(PurpleKioskContext context) { return this; }
            @Override public KioskComponent build() {
                return new KioskComponent() {
                    @Override public void inject(PurpleKioskContext instance) {
                        PurpleKioskContextInjector.injectStoreManager(instance, store);
                        PurpleKioskContextInjector.injectKioskFragmentFactory(instance, fragments);
                        PurpleKioskContextInjector.injectKioskAppConfig(instance, new KioskAppConfig(application, null));
                    }

                    @Override public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
                        throw new UnsupportedOperationException("the test hands its activity component itself");
                    }
                };
            }
        }) {
            @Override public void openFragment(Fragment fragment) { opened.add(fragment); }

            @Override public boolean openContent(String addonId, Bundle args, TransitionType transitionType) {
                opened.add(addonId);
                return true;
            }
        };
        kiosk.setKioskProvider(() -> new com.raltalor.purple.android.kiosk.KioskEventBusImpl());
        manager = newManager();
        Field kioskContext = PurpleApplication.class.getDeclaredField("kioskContext");
        kioskContext.setAccessible(true);
        kioskContext.set(application, kiosk);

        component = (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(
                PurpleKioskContextActivityComponent.class.getClassLoader(),
                new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                    if (method.getName().equals("inject") && args[0] instanceof NewVersionDialogFragment) {
                        NewVersionDialogFragment fragment = (NewVersionDialogFragment) args[0];
                        NewVersionDialogFragment_MembersInjector.injectKiosk(fragment, storage);
                        NewVersionDialogFragment_MembersInjector.injectKioskContext(fragment, store);
                        NewVersionDialogFragment_MembersInjector.injectIssueStore(fragment, fragments);
                        NewVersionDialogFragment_MembersInjector.injectPreferences(fragment, manager);
                        NewVersionDialogFragment_MembersInjector.injectNavigator(fragment, kiosk);
                        NewVersionDialogFragment_MembersInjector.injectConnectivity(fragment, new ConnectivityServiceImpl(
                                application, (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)));
                        NewVersionDialogFragment_MembersInjector.injectIssueFetcher(fragment, new KioskAppConfig(application, null));
                        return null;
                    }
                    if (method.getName().equals("inject") && args[0] instanceof KioskIssueInfoView) {
                        KioskIssueInfoView view = (KioskIssueInfoView) args[0];
                        KioskIssueInfoViewMembersInjector.setDataStore(view, manager);
                        KioskIssueInfoViewMembersInjector.setConnectivityManager(view, new ConnectivityServiceImpl(
                                application, (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)));
                        KioskIssueInfoViewMembersInjector.setKioskCallbacks(view, storage);
                        KioskIssueInfoViewMembersInjector.setKioskPresenter(view, new KioskAppConfig(application, null));
                        KioskIssueInfoViewMembersInjector.setKioskSettings(view, store);
                        KioskIssueInfoViewMembersInjector.setKioskAdapter(view, fragments);
                        KioskIssueInfoViewMembersInjector.setEntitlementManager(view, stub(EntitlementManager.class));
                        KioskIssueInfoViewMembersInjector.setKioskFactory(view, kiosk);
                        KioskIssueInfoViewMembersInjector.setKioskBuilder(view, stub(DownloadState.class));
                        KioskIssueInfoViewMembersInjector.initialize(view);
                        return null;
                    }
                    if (method.getName().equals("inject")) {
                        return null; // the paid-issue dialog takes what it needs from the kiosk context
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());
    }

    @After
    public void tearDown() {
        server.stop();
        component = null;
    }

    @Test
    public void updatingFromTheNewVersionDialogDownloadsTheIssue() {
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-1");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        AlertDialog dialog = show(activity, NewVersionDialogFragment.newInstance(issue), NewVersionDialogFragment.TAG);
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> storage.isDownloaded(issue));
        assertTrue(storage.isDownloaded(issue));
        assertTrue(opened.isEmpty());
    }

    @Test
    public void viewingTheOldVersionOpensAFreeIssue() {
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-1");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        AlertDialog dialog = show(activity, NewVersionDialogFragment.newInstance(issue), NewVersionDialogFragment.TAG);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !opened.isEmpty());
        assertEquals(Collections.singletonList("news-1"), opened);
    }

    @Test
    public void aPaidIssueNotBoughtDoesNotOpenButLeadsToItsPurchaseScreen() {
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-2");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        AlertDialog dialog = show(activity, NewVersionDialogFragment.newInstance(issue), NewVersionDialogFragment.TAG);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(PaidIssueDialogFragment.TAG) != null);
        PaidIssueDialogFragment paid = (PaidIssueDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PaidIssueDialogFragment.TAG);
        assertNotNull(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.isEmpty());

        AlertDialog paidDialog = (AlertDialog) paid.getDialog();
        assertEquals("You have to buy this issue before you can read it.",
                ((TextView) paidDialog.findViewById(android.R.id.message)).getText().toString());
        paidDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(issue.getUrl()), purchaseScreens);
        assertEquals(1, opened.size());
        assertTrue(opened.get(0) instanceof Fragment);
    }

    @Test
    public void theIssueCellDownloadsAFreeIssueThenOpensIt() {
        Issue issue = issue("news-1");
        CellHostFragment host = showCell(issue);
        Button control = host.getView().findViewById(R.id.btn_issue_control);
        assertEquals("Download", control.getText().toString());
        assertTrue(control.isEnabled());

        control.performClick();
        idleUntil(() -> storage.getIssueState(issue) == IssueState.CURRENT && "Open".equals(control.getText().toString()));
        assertTrue(storage.isDownloaded(issue));
        assertTrue(opened.isEmpty());

        control.performClick();
        assertEquals(Collections.singletonList("news-1"), opened);
    }

    @Test
    public void theIssueCellCancelsADownloadInProgress() throws IOException {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            contentBase = "http://127.0.0.1:" + silent.getLocalPort() + "/"; // accepts, never answers
            Issue issue = issue("news-1");
            CellHostFragment host = showCell(issue);
            Button control = host.getView().findViewById(R.id.btn_issue_control);
            control.performClick();
            idleUntil(() -> storage.getIssueState(issue) == IssueState.DOWNLOADING);

            control.performClick();
            idleUntil(() -> storage.getIssueState(issue) == IssueState.DOWNLOAD_CANCELLED);
            assertTrue(!storage.isDownloaded(issue));
        }
    }

    @Test
    public void aPaidIssueNotBoughtIsPurchasedNeverDownloaded() {
        Issue issue = issue("news-2");
        CellHostFragment host = showCell(issue);
        host.getView().findViewById(R.id.btn_issue_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("news.2"), purchases);
        assertEquals(IssueState.UNAVAILABLE, storage.getIssueState(issue));
        assertTrue(opened.isEmpty());
    }

    @Test
    public void anOutdatedIssueOffersItsUpdate() throws IOException {
        Issue old = issue("news-1");
        CellHostFragment first = showCell(old);
        first.getView().findViewById(R.id.btn_issue_control).performClick();
        idleUntil(() -> storage.isDownloaded(old));
        String xml = new String(Files.readAllBytes(new File(served, KioskBackendServer.CATALOG_FILE).toPath()), StandardCharsets.UTF_8);
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(),
                xml.replace("issueId=\"news-1\" index=\"1\" version=\"1\"", "issueId=\"news-1\" index=\"1\" version=\"2\"")
                        .getBytes(StandardCharsets.UTF_8));
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());
        assertEquals(IssueState.OUTDATED, storage.getIssueState(issue("news-1")));

        CellHostFragment host = showCell(issue("news-1"));
        host.getView().findViewById(R.id.btn_issue_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getChildFragmentManager().findFragmentByTag(NewVersionDialogFragment.TAG));
        assertTrue(opened.isEmpty());
    }

    @Test
    public void failedDownloadsShowTheirDialogs() throws IOException {
        new File(served, "news-1.zip").delete(); // HTTP 404
        Issue missing = issue("news-1");
        CellHostFragment host = showCell(missing);
        host.getView().findViewById(R.id.btn_issue_control).performClick();
        idleUntil(() -> host.getChildFragmentManager().findFragmentByTag(IssueNotFoundDialogFragment.TAG) != null);
        assertEquals(IssueState.DOWNLOAD_FAILED, storage.getIssueState(missing));

        Files.write(new File(served, "news-1.zip").toPath(), new byte[]{1, 2, 3, 4, 5}); // not the announced length
        Issue broken = issue("news-1");
        CellHostFragment other = showCell(broken);
        other.getView().findViewById(R.id.btn_issue_control).performClick();
        idleUntil(() -> other.getChildFragmentManager().findFragmentByTag(DownloadErrorDialogFragment.TAG) != null);
        assertTrue(!storage.isDownloaded(broken));
    }

    @Test
    public void aReleasedCellShownForAnotherIssueDescribesThatIssue() {
        CellHostFragment host = showCell(issue("news-1"));
        KioskIssueInfoView cell = (KioskIssueInfoView) host.getView();
        TextView description = cell.findViewById(R.id.txt_issue_description);
        idleUntil(() -> description.getText().toString().contains("1 page"));
        String first = description.getText().toString(); // pub date (January), pages, size

        cell.release(); // recycled, as the search list does, then bound again
        cell.displayIssue(issue("news-2"), host, KioskIssueInfoView.DisplayMode.KIOSK);
        idleUntil(() -> description.getText().toString().contains("1 page") && !description.getText().toString().equals(first));
        assertEquals("News 2", ((TextView) cell.findViewById(R.id.txt_issue_title)).getText().toString());
    }

    private Issue issue(String id) {
        return (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), id);
    }

    /** Shows the issue's cell in a kiosk screen, as the kiosk lists do. */
    private CellHostFragment showCell(Issue issue) {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        CellHostFragment host = new CellHostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        ((KioskIssueInfoView) host.getView()).bindIssue(issue, host);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private AlertDialog show(HostActivity activity, android.support.v4.app.DialogFragment fragment, String tag) {
        fragment.show(activity.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    /** The kiosk's screens as the fragment factory makes them; the purchase screen records its content id. */
    private final class TestFragmentFactory extends KioskFragmentFactory {
        @Override public Fragment createHomeFragment() { return new Fragment(); }
        @Override public Fragment createLoginFragment(com.raltalor.purple.android.kiosk.entitlement.LoginMode mode) { return new Fragment(); }
        @Override public Fragment createIssueDetailFragment(com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2 p,
                com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigPair c, boolean puffin) { return new Fragment(); }
        @Override public Fragment createPublicationFragment(String publicationEid) { return new Fragment(); }
        @Override public Fragment createAccountFragment() { return new Fragment(); }
        @Override public Fragment createPurchaseFragment(String issueContentId, boolean isSubscriptionForIssuePurchase) {
            purchaseScreens.add(issueContentId);
            return new Fragment();
        }
    }

    private KioskManagerImpl newManager() {
        KioskAPI api = new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url())
                .build()
                .create(KioskAPI.class);
        BookmarkDatabase bookmarkDatabase = Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class)
                .allowMainThreadQueries().build();
        BookmarkManagerImpl bookmarks = new BookmarkManagerImpl(application, bookmarkDatabase, stub(TrackingManager.class));
        SqliteKioskRepository repository = new SqliteKioskRepository(
                Room.inMemoryDatabaseBuilder(application, KioskDatabase.class).build());
        SharedPreferences appState = application.getSharedPreferences("app-state", Context.MODE_PRIVATE);
        SimplePersistentDataService preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("kiosk-test", Context.MODE_PRIVATE));
        final File config = new File(folder.getRoot(), "config");
        CategoriesManager categories = new CategoriesManager((com.raltalor.purple.android.app.FontManager) Proxy.newProxyInstance(
                com.raltalor.purple.android.app.FontManager.class.getClassLoader(),
                new Class<?>[]{com.raltalor.purple.android.app.FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null),
                new org.simpleframework.xml.core.Persister(), stub(com.raltalor.purple.android.app.errors.ErrorReporter.class));
        PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
        return new KioskManagerImpl(application, kiosk, stub(MenuManager.class),
                storage, new ConnectivityServiceImpl(application,
                        (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)),
                new SharedPreferencesBookmarkStore(appState), api, new IssueStatusCleaner(repository, bookmarks),
                stub(StoreManager.class), preferences, new KioskAppConfig(application, null), stub(EntitlementManager.class),
                stub(ActionUrlManager.class), bookmarks, null, repository, categories, () -> lifecycle);
    }
}
