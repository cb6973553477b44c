package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.purple.errors.ErrorDialogFragment;
import com.raltalor.purple.android.app.purple.errors.PreviewAppErrorReporter;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigPair;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 2, the kiosk home: {@code PurpleKioskActivity} shows the kiosk's home screen, {@link PurpleKioskFragment}, for
 * a {@link PurpleKioskContext}; it is injected through the kiosk context's component and shows the publication
 * screen in its container, with the issues the backend stand-in serves (newest first) in its view model; offline
 * without a catalog the no-connection error, a failed sync the load-failed dialog, a reported configuration error
 * its dialog. The kiosk component here is made of the kiosk module's providers and the generated injectors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class PurpleKioskFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScreensTestApp app;
    private File served;
    private KioskBackendServer server;
    private IssueStorage storage;
    private PurpleKioskContext kiosk;
    private KioskManagerImpl manager;
    private final PreviewAppErrorReporter errors = new PreviewAppErrorReporter();
    /** The publication screens the fragment factory made, by publication id. */
    private final List<String> publicationScreens = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = (ScreensTestApp) RuntimeEnvironment.getApplication();
        served = folder.newFolder("backend");
        server = new KioskBackendServer(served).start();
        app.connect(server);
        AndroidContentManager contentManager = KioskTestSupport.contentManager(folder.newFolder("content"));
        storage = new IssueContentManager(contentManager, new KioskAppConfig(app, null),
                (publication, download) -> Uri.parse(server.url()).buildUpon().appendEncodedPath(download.getUrl()).build(),
                stub(SettingsManager.class));
        kiosk = new PurpleKioskContext(app, new TestComponentBuilder());
        kiosk.setActivityClass(PurpleKioskActivity.class);
        kiosk.setContentManagerProvider(() -> contentManager);
        kiosk.setMenuProvider(() -> stub(MenuManager.class));
        kiosk.setActionUrlManagerProvider(() -> stub(ActionUrlManager.class));
        kiosk.setAppProvider(() -> new SharedPreferencesBookmarkStore(app.getSharedPreferences("app-state", Context.MODE_PRIVATE)));
        kiosk.setNavigationProvider(() -> stub(FontManager.class));
        com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase bookmarks = android.arch.persistence.room.Room.inMemoryDatabaseBuilder(
                app, com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase.class).allowMainThreadQueries().build();
        kiosk.setMenuActionProvider(() -> new com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl(app, bookmarks,
                stub(com.raltalor.purple.android.app.tracking.TrackingManager.class)));
        kiosk.setErrorReporterProvider(() -> errors);
        kiosk.setAppLifecycleServiceProvider(() -> () -> PublishSubject.<AppLifecycleEvent>create());
        app.kiosk = kiosk;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theKioskHomeShowsThePublicationScreenAndTheServedIssuesNewestFirst() throws IOException {
        serveCatalog();
        kiosk.initKiosk();
        PurpleKioskFragment home = startHome();
        ScreensTestApp.waitFor(() -> issueIds(home).size() == 3);

        assertEquals(List.of("weekly-2", "news-1", "weekly-1"), issueIds(home));
        assertEquals(Collections.singletonList(null), publicationScreens);
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.container_fragment) instanceof ScreensTestApp.HomeFragment);
        assertEquals(View.GONE, home.getView().findViewById(R.id.progress_kiosk_home).getVisibility());
        assertEquals(View.GONE, home.getView().findViewById(R.id.container_kiosk_error).getVisibility());

        // a link names a publication: its issues, and the choice is kept for the next time
        viewModel(home).selectPublicationById("weekly");
        assertEquals(List.of("weekly-2", "weekly-1"), issueIds(home));
        KioskFragmentViewModel next = new KioskFragmentViewModel(manager, storage, stub(StoreManager.class),
                new KioskAppConfig(app, null), preferences);
        assertEquals("weekly", next.observeIssues().getValue().getState().getId());
    }

    @Test
    public void offlineWithoutACatalogShowsTheNoConnectionErrorUntilTheRetryLoadsIt() throws IOException {
        serveCatalog();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        kiosk.initKiosk();
        PurpleKioskFragment home = startHome();
        View error = home.getView().findViewById(R.id.container_kiosk_error);
        ScreensTestApp.waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.kiosk_error_no_connection),
                ((TextView) home.getView().findViewById(R.id.txt_kiosk_error)).getText().toString());
        assertEquals(View.INVISIBLE, home.getView().findViewById(R.id.container_fragment).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.getView().findViewById(R.id.btn_kiosk_retry).performClick();
        ScreensTestApp.waitFor(() -> issueIds(home).size() == 3);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.container_fragment).getVisibility());
    }

    @Test
    public void aFailedSyncOffersARetryAndAConfigurationErrorShowsItsDialog() throws IOException {
        // the backend has no catalog yet: the sync fails with a 404
        kiosk.initKiosk();
        PurpleKioskFragment home = startHome();
        ScreensTestApp.waitFor(() -> home.getChildFragmentManager().findFragmentByTag(LoadFailedDialogFragment.TAG) != null);
        LoadFailedDialogFragment dialog = (LoadFailedDialogFragment) home.getChildFragmentManager()
                .findFragmentByTag(LoadFailedDialogFragment.TAG);
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.kiosk_error_load_failed),
                ((TextView) home.getView().findViewById(R.id.txt_kiosk_error)).getText().toString());

        serveCatalog();
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensTestApp.waitFor(() -> issueIds(home).size() == 3);
        assertEquals(3, issueIds(home).size());

        errors.reportError(new ErrorReporter.FileLoadError("app_menu.xml", new IOException("unexpected end of file")));
        ScreensTestApp.waitFor(() -> home.getChildFragmentManager().findFragmentByTag(PurpleKioskFragment.TAG_ERROR_DIALOG) != null);
        ErrorDialogFragment shown = (ErrorDialogFragment) home.getChildFragmentManager().findFragmentByTag(PurpleKioskFragment.TAG_ERROR_DIALOG);
        assertEquals("app_menu.xml: unexpected end of file",
                ((TextView) shown.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aSingleIssueAppAsksBeforeDownloadingOverTheMobileNetworkThenOpensItsIssue() throws IOException {
        serveCatalog();
        singleIssue = true;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        kiosk.initKiosk();
        FragmentActivity activity = startKiosk();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(home), home instanceof PurpleSingleIssueKioskFragment);
        View view = home.getView();
        ScreensTestApp.waitFor(() -> text(view, R.id.txt_popup_title).equals(app.getString(R.string.single_issue_download_title)));
        assertEquals(app.getString(R.string.single_issue_download_title), text(view, R.id.txt_popup_title));

        view.findViewById(R.id.btn_issue_control).performClick();
        ScreensTestApp.waitFor(() -> view.findViewById(R.id.btn_confirm_download).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.single_issue_no_wifi_title), text(view, R.id.txt_popup_title));
        view.findViewById(R.id.btn_confirm_download).performClick();

        ScreensTestApp.waitFor(() -> activity.isFinishing());
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-1");
        assertTrue(storage.isDownloaded(issue));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(List.of("news-1"), reader.getStringArrayListExtra("EXTRA_CONTENT_IDS"));
    }

    @Test
    public void thePublicationIssuesScreenListsTheIssueCellsAndPullToRefreshSyncs() throws IOException {
        serveCatalog();
        kiosk.initKiosk();
        issuesScreens = true;
        PurpleKioskFragment home = startHome();
        KioskPublicationIssuesFragment issues = (KioskPublicationIssuesFragment) home.getChildFragmentManager().findFragmentById(R.id.container_fragment);
        android.support.v7.widget.RecyclerView grid = issues.getView().findViewById(R.id.grid_issues);
        // the promo header, then the issues newest first (the screen shows the first ones)
        ScreensTestApp.waitFor(() -> grid.getAdapter().getItemCount() == 4 && cellTitles(grid).size() >= 2);
        assertEquals(List.of("Weekly 2", "News 1"), cellTitles(grid).subList(0, 2));
        for (int i = 1; i < grid.getChildCount(); i++) {
            TextView state = grid.getChildAt(i).findViewById(R.id.btn_issue_control);
            assertEquals(View.VISIBLE, state.getVisibility());
            assertTrue(state.getText().length() > 0);
        }
        assertEquals(View.GONE, issues.getView().findViewById(R.id.container_no_issues).getVisibility());

        // a new issue on the backend: pulling the list down syncs the kiosk and lists it
        String xml = new String(Files.readAllBytes(new File(served, KioskBackendServer.CATALOG_FILE).toPath()), StandardCharsets.UTF_8);
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.replace("</publication>\n</kiosk>",
                "  <issue issueId=\"weekly-3\" index=\"3\" version=\"1\" pubDate=\"2024-04-01\"><displayName>Weekly 3</displayName></issue>\n </publication>\n</kiosk>")
                .getBytes(StandardCharsets.UTF_8));
        issues.onRefresh();
        ScreensTestApp.waitFor(() -> grid.getAdapter().getItemCount() == 5 && "Weekly 3".equals(cellTitles(grid).get(0)));
        assertEquals("Weekly 3", cellTitles(grid).get(0));
    }

    private static List<String> cellTitles(android.support.v7.widget.RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof KioskIssueInfoView) {
                titles.add(text(grid.getChildAt(i), R.id.txt_issue_title));
            }
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void serveCatalog() throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\"><displayName>News</displayName>\n"
                + "  <issue issueId=\"news-1\" index=\"1\" version=\"1\" pubDate=\"2024-02-01\"><displayName>News 1</displayName>\n"
                + "   <contentBundle id=\"b-news-1\" version=\"1\" url=\"news-1.zip\" contentLength=\"4\" numberOfPages=\"1\"/></issue>\n"
                + " </publication>\n"
                + " <publication publicationId=\"weekly\" index=\"1\" version=\"1\"><displayName>Weekly</displayName>\n"
                + "  <issue issueId=\"weekly-1\" index=\"1\" version=\"1\" pubDate=\"2024-01-01\"><displayName>Weekly 1</displayName></issue>\n"
                + "  <issue issueId=\"weekly-2\" index=\"2\" version=\"1\" pubDate=\"2024-03-01\"><displayName>Weekly 2</displayName></issue>\n"
                + " </publication>\n</kiosk>\n";
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "news-1.zip").toPath(), new byte[]{1, 2, 3, 4});
    }

    private PurpleKioskFragment startHome() {
        Fragment home = startKiosk().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(home), home instanceof PurpleKioskFragment);
        return (PurpleKioskFragment) home;
    }

    private FragmentActivity startKiosk() {
        FragmentActivity activity = Robolectric.buildActivity(PurpleKioskActivity.class, PurpleKioskActivity.createIntent(app)).setup().get();
        ScreensTestApp.waitFor(() -> true);
        return activity;
    }

    private static KioskFragmentViewModel viewModel(PurpleKioskFragment home) {
        return ViewModelProviders.of(home).get(KioskFragmentViewModel.class);
    }

    private static List<String> issueIds(PurpleKioskFragment home) {
        List<String> ids = new ArrayList<>();
        KioskFragmentViewModel.IssuesUpdate update = viewModel(home).observeIssues().getValue();
        if (update != null) {
            for (Issue issue : update.getIssues()) {
                ids.add(issue.getId());
            }
        }
        return ids;
    }

    private PersistentDataService preferences;
    /** Whether the kiosk is a single-issue app (its home is the single issue). */
    private boolean singleIssue;
    /** Whether the publication screen is the real KioskPublicationIssuesFragment. */
    private boolean issuesScreens;

    /** The kiosk component, made of the kiosk module's providers; its activity component injects the kiosk home. */
    private final class TestComponentBuilder implements KioskComponent.Builder {
        @Override public KioskComponent.Builder application(Application application) { return this; }
        @Override public KioskComponent.Builder kioskContext(PurpleKioskContext kioskContext) { return this; }

        @Override
        public KioskComponent build() {
            return new KioskComponent() {
                private KioskAppConfig appConfig;
                private ConnectivityMonitor connectivity;
                private KioskFragmentFactory fragments;

                @Override
                public void inject(PurpleKioskContext context) {
                    appConfig = new KioskAppConfig(app, PurpleKioskModule.provideAppConfig(context));
                    preferences = PurpleKioskModule.createPreferenceStore(app.getResources(),
                            app.getSharedPreferences("kiosk-prefs", Context.MODE_PRIVATE));
                    KioskStore store = PurpleKioskModule.createKioskDataAccess(
                            new SqliteKioskRepository(PurpleKioskModule.createKioskDatabase(app)));
                    OkHttpClient client = PurpleKioskModule.createHttpClient(
                            Collections.<Interceptor>singleton(PurpleKioskModule.createUserAgentInterceptor()),
                            PurpleKioskModule.createLoggingInterceptor(appConfig));
                    connectivity = PurpleKioskModule.createConnectivityChecker(
                            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE), app);
                    manager = new KioskManagerImpl(app, context, PurpleKioskModule.provideMenuController(context), storage,
                            connectivity, PurpleKioskModule.provideAppSession(context),
                            PurpleKioskModule.createKioskApi(PurpleKioskModule.createKioskRetrofit(client, HttpUrl.get(server.url()))),
                            PurpleKioskModule.createKioskDataRepository(store, PurpleKioskModule.provideAppEventHandler(context)),
                            stub(StoreManager.class), preferences, appConfig, stub(EntitlementManager.class),
                            PurpleKioskModule.provideActionUrlManager(context), PurpleKioskModule.provideAppEventHandler(context),
                            null, store, new CategoriesManager(PurpleKioskModule.provideAppLifecycle(context),
                                    PurpleKioskModule.createSerializer(), PurpleKioskModule.provideAppAnalytics(context)),
                            PurpleKioskModule.provideAppDataStore(context));
                    fragments = new TestFragmentFactory();
                    PurpleKioskContextInjector.injectKioskAppConfig(context, appConfig);
                    PurpleKioskContextInjector.injectKioskManagerImpl(context, manager);
                    PurpleKioskContextInjector.injectKioskFragmentFactory(context, fragments);
                }

                @Override
                public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
                    return new PurpleKioskContextActivityComponent.Builder() {
                        private KioskModule module;
                        @Override public PurpleKioskContextActivityComponent.Builder activity(Activity activity) { return this; }
                        @Override public PurpleKioskContextActivityComponent.Builder kioskModule(KioskModule module) {
                            this.module = module;
                            return this;
                        }
                        @Override public PurpleKioskContextActivityComponent build() { return activityComponent(module); }
                    };
                }

                private PurpleKioskContextActivityComponent activityComponent(KioskModule module) {
                    ViewModelFactory viewModels = new ViewModelFactory(ImmutableMap.of(KioskFragmentViewModel.class,
                            (javax.inject.Provider<ViewModel>) () -> KioskFragmentViewModelFactory.provideViewModel(() -> manager,
                                    () -> storage, () -> stub(StoreManager.class), () -> appConfig, () -> preferences)));
                    return (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(PurpleKioskContextActivityComponent.class.getClassLoader(),
                            new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                                if (args == null || !method.getName().equals("inject")) {
                                    throw new UnsupportedOperationException(method.getName());
                                }
                                if (args[0] instanceof PurpleKioskFragment) {
                                    PurpleKioskFragment home = (PurpleKioskFragment) args[0];
                                    AbstractKioskFragmentMembersInjector.injectConnectivityMonitor(home, connectivity);
                                    AbstractKioskFragmentMembersInjector.injectKioskAppConfig(home, appConfig);
                                    AbstractKioskFragmentMembersInjector.injectEntitlementManager(home, stub(EntitlementManager.class));
                                    PurpleKioskFragmentMembersInjector.injectPromoHelper(home, KioskModuleHelperFactory.provideKioskHelperFromModule(module));
                                    PurpleKioskFragmentMembersInjector.injectPromoManager(home, kiosk);
                                    PurpleKioskFragmentMembersInjector.injectPromoTracker(home, fragments);
                                    PurpleKioskFragmentMembersInjector.injectTrackingManager(home, errors);
                                    PurpleKioskFragmentMembersInjector.injectViewModelFactory(home, viewModels);
                                } else if (args[0] instanceof PurpleSingleIssueKioskFragment) {
                                    PurpleSingleIssueKioskFragment single = (PurpleSingleIssueKioskFragment) args[0];
                                    AbstractKioskFragmentMembersInjector.injectConnectivityMonitor(single, connectivity);
                                    AbstractKioskFragmentMembersInjector.injectKioskManagerImpl(single, manager);
                                    AbstractKioskFragmentMembersInjector.injectKioskSettings(single, storage);
                                    AbstractKioskFragmentMembersInjector.injectPersistentDataService(single, preferences);
                                } else if (args[0] instanceof KioskIssueInfoView) {
                                    KioskIssueInfoView cell = (KioskIssueInfoView) args[0];
                                    KioskIssueInfoViewMembersInjector.setDataStore(cell, manager);
                                    KioskIssueInfoViewMembersInjector.setConnectivityManager(cell, connectivity);
                                    KioskIssueInfoViewMembersInjector.setKioskCallbacks(cell, storage);
                                    KioskIssueInfoViewMembersInjector.setKioskPresenter(cell, appConfig);
                                    KioskIssueInfoViewMembersInjector.setKioskSettings(cell, stub(StoreManager.class));
                                    KioskIssueInfoViewMembersInjector.setKioskAdapter(cell, fragments);
                                    KioskIssueInfoViewMembersInjector.setEntitlementManager(cell, stub(EntitlementManager.class));
                                    KioskIssueInfoViewMembersInjector.setKioskFactory(cell, kiosk);
                                    KioskIssueInfoViewMembersInjector.setKioskBuilder(cell, stub(com.raltalor.purple.android.kiosk.DownloadState.class));
                                    KioskIssueInfoViewMembersInjector.initialize(cell);
                                } else if (args[0] instanceof KioskPublicationIssuesFragment) {
                                    KioskPublicationIssuesFragment f = (KioskPublicationIssuesFragment) args[0];
                                    f.viewModelFactory = viewModels;
                                    KioskMembersInjector.setConnectivityManager(f, connectivity);
                                    KioskMembersInjector.setDataStore(f, manager);
                                    KioskMembersInjector.setKioskCallbacks(f, storage);
                                    KioskMembersInjector.setKioskPresenter(f, appConfig);
                                    KioskMembersInjector.setKioskFactory(f, kiosk);
                                    KioskMembersInjector.setKioskSettings(f, stub(StoreManager.class));
                                    KioskMembersInjector.setKioskAdapter(f, fragments);
                                    KioskMembersInjector.setResourceHelper(f, preferences);
                                    KioskMembersInjector.setActionUrlManager(f, stub(ActionUrlManager.class));
                                    KioskMembersInjector.setKioskNavigator(f, stub(com.raltalor.purple.android.kiosk.KioskEventBus.class));
                                } else if (args[0] instanceof LoadFailedDialogFragment) {
                                    LoadFailedDialogFragmentInjector.injectKioskManagerImpl((LoadFailedDialogFragment) args[0], manager);
                                }
                                return null;
                            });
                }
            };
        }
    }

    /** The kiosk's screens: the home is the kiosk home, a publication screen records its publication id. */
    private final class TestFragmentFactory extends KioskFragmentFactory {
        @Override public Fragment createHomeFragment() { return singleIssue ? new PurpleSingleIssueKioskFragment() : PurpleKioskFragment.newInstance(null); }
        @Override public Fragment createLoginFragment(LoginMode mode) { return new Fragment(); }
        @Override public Fragment createIssueDetailFragment(Publication2 p, ChannelConfigPair c, boolean first) { return new Fragment(); }
        @Override public Fragment createAccountFragment() { return new Fragment(); }
        @Override public Fragment createPurchaseFragment(String contentId, boolean subscription) { return new Fragment(); }
        @Override public Fragment createPublicationFragment(String publicationEid) {
            publicationScreens.add(publicationEid);
            if (issuesScreens) return KioskPublicationIssuesFragment.newInstanceForPublication(publicationEid);
            return new ScreensTestApp.HomeFragment();
        }
    }
}
