package com.raltalor.purple.android.kiosk.purple.search;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.IssueStatusCleaner;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoViewMembersInjector;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.SearchFragmentComponent;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult;
import com.raltalor.purple.android.kiosk.purple.model.network.IssuePageResult;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;
import com.raltalor.purple.android.kiosk.purple.service.SearchQueryInterceptor;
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
import java.util.HashMap;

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
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The kiosk search against the backend stand-in's search endpoint: a word of one issue finds that issue and its
 * page, linked to the synced catalog; an empty phrase is refused; offline the search is not sent. The search screen
 * ({@link KioskSearchFragment}) shows the results and opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskSearchFragmentViewModelTest {

    /** The component the host activity hands to the search screen, wired as the kiosk component does. */
    private static PurpleKioskContextActivityComponent component;

    /** A screen that hosts the kiosk's search. */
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

    /** What the screen asked the kiosk to open: content ids with their presenter, and fragments. */
    private final List<String> opened = new ArrayList<>();
    private HostActivity host;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private File served;
    private KioskBackendServer server;
    private KioskDatabase kioskDatabase;
    private BookmarkDatabase bookmarkDatabase;
    private SqliteKioskRepository repository;
    private IssueStorage storage;
    private KioskAppConfig appConfig;
    private final PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();

    @Before
    public void setUp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        served = folder.newFolder("backend");
        write("kiosk.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n"
                + "  <displayName>News</displayName>\n"
                + "  <issue issueId=\"news-1\" index=\"1\" version=\"1\" pubDate=\"2024-01-01\">\n"
                + "   <displayName>News 1</displayName>\n"
                + "  </issue>\n"
                + "  <issue issueId=\"news-2\" index=\"2\" version=\"1\" pubDate=\"2024-02-01\" paid=\"true\">\n"
                + "   <displayName>News 2</displayName>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + " <publication publicationId=\"feed\" index=\"1\" version=\"1\">\n"
                + "  <displayName>Feed</displayName>\n"
                + "  <properties><property name=\"channel\" value=\"true\"/></properties>\n"
                + "  <issue issueId=\"feed-1\" index=\"1\" version=\"1\" pubDate=\"2024-03-01\">\n"
                + "   <displayName>Ferry news</displayName>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + "</kiosk>\n");
        write("pages/news-1.json", "[{\"label\": \"1\", \"title\": \"Cover\", \"text\": \"The city council meets at the harbour.\"},"
                + " {\"label\": \"2\", \"title\": \"Weather\", \"text\": \"Rain all week.\"}]");
        write("pages/feed-1.json", "[{\"title\": \"New ferry\", \"text\": \"The harbour gets a ferry.\"}]");
        write("pages/news-2.json", "[{\"label\": \"I\", \"title\": \"Cover\", \"text\": \"Spring is here.\"},"
                + " {\"label\": \"II\", \"title\": \"Travel\", \"text\": \"A trip to the volcano on the island.\"}]");
        server = new KioskBackendServer(served, 100, 0).start();
        kioskDatabase = Room.inMemoryDatabaseBuilder(application, KioskDatabase.class).build();
        bookmarkDatabase = Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class).allowMainThreadQueries().build();
        repository = new SqliteKioskRepository(kioskDatabase);
        appConfig = new KioskAppConfig(application, null);

        AndroidContentManager contentManager = KioskTestSupport.contentManager(folder.newFolder("content"));
        storage = new IssueContentManager(contentManager, appConfig,
                (publication, download) -> Uri.parse(server.url()).buildUpon().appendEncodedPath(download.getUrl()).build(),
                stub(SettingsManager.class));
    }

    @After
    public void tearDown() {
        server.stop();
        component = null;
    }

    @Test
    public void theSearchScreenShowsTheResultsAndATapOpensAnArticle() {
        RecyclerView results = showSearch("harbour");

        assertEquals(4, results.getAdapter().getItemCount());
        assertEquals("News 1", ((TextView) results.getChildAt(0).findViewById(R.id.txt_issue_title)).getText().toString());
        assertEquals("Cover", ((TextView) results.getChildAt(1).findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals("Newsfeed", ((TextView) results.getChildAt(2).findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals("New ferry", ((TextView) results.getChildAt(3).findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals("Results for \"harbour\"", host.getTitle().toString());

        results.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("feed-1 ChannelContentPresenter page 0"), opened);
    }

    /** Opens the search screen for a phrase in the host and waits until it shows its results or its error. */
    private RecyclerView showSearch(String phrase) {
        KioskManagerImpl manager = newManager();
        List<?> sync = manager.kioskSyncEvents().test().values();
        idleUntil(() -> sync.size() >= 6);
        KioskApplication kiosk = new TestKiosk(application) {
            @Override
            public boolean openContent(String addonId, Bundle args, TransitionType transitionType) {
                opened.add(addonId + " " + args.getString("EXTRA_CONTENT_PRESENTER") + " page " + args.getInt("ARG_INITIAL_PAGE"));
                return true;
            }

            @Override
            public void openFragment(Fragment fragment) {
                opened.add("purchase " + fragment.getArguments().getString("url"));
            }
        };
        KioskFragmentFactory fragments = new KioskFragmentFactory() {
            @Override
            public Fragment createPurchaseFragment(String issueContentId, boolean isSubscriptionForIssuePurchase) {
                Fragment purchase = new Fragment();
                Bundle arguments = new Bundle();
                arguments.putString("url", issueContentId);
                purchase.setArguments(arguments);
                return purchase;
            }

            @Override public Fragment createHomeFragment() { throw new UnsupportedOperationException(); }
            @Override public Fragment createLoginFragment(com.raltalor.purple.android.kiosk.entitlement.LoginMode mode) { throw new UnsupportedOperationException(); }
            @Override public Fragment createIssueDetailFragment(com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2 publication,
                    com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigPair channel, boolean puffinEnabled) { throw new UnsupportedOperationException(); }
            @Override public Fragment createPublicationFragment(String publicationEid) { throw new UnsupportedOperationException(); }
            @Override public Fragment createAccountFragment() { throw new UnsupportedOperationException(); }
        };
        SearchFragmentComponent.Builder builder = new SearchFragmentComponent.Builder() {
            private String searchPhrase;
            private String currentIssueId;
            @Override public SearchFragmentComponent.Builder bindCurrentIssueId(String id) { currentIssueId = id; return this; }
            @Override public SearchFragmentComponent.Builder bindSearchPhrase(String p) { searchPhrase = p; return this; }
            @Override public SearchFragmentComponent build() {
                return fragment -> {
                    Map<Class<? extends android.arch.lifecycle.ViewModel>, javax.inject.Provider<android.arch.lifecycle.ViewModel>> models = new HashMap<>();
                    models.put(KioskSearchFragmentViewModel.class, () -> newViewModel(searchPhrase, manager));
                    KioskBaseFragmentMembersInjector.injectEventBus(fragment, null);
                    KioskBaseFragmentMembersInjector.injectViewModelFactory(fragment, new ViewModelFactory(models));
                    SearchFragmentMembersInjector.injectSettings(fragment, manager);
                    SearchFragmentMembersInjector.injectAnalytics(fragment, storage);
                    SearchFragmentMembersInjector.injectDownloadManager(fragment, kiosk);
                    SearchFragmentMembersInjector.injectKioskConfig(fragment, stub(StoreManager.class));
                    SearchFragmentMembersInjector.injectUserManager(fragment, fragments);
                    SearchFragmentMembersInjector.injectAppMenuManager(fragment, stub(AppMenuManager.class));
                    SearchFragmentMembersInjector.injectAppConfig(fragment, appConfig);
                };
            }
        };
        component = (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(
                PurpleKioskContextActivityComponent.class.getClassLoader(),
                new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                    if (method.getName().equals("inject") && args[0] instanceof KioskIssueInfoView) {
                        KioskIssueInfoView cell = (KioskIssueInfoView) args[0]; // the issue cells, bound by the screen
                        KioskIssueInfoViewMembersInjector.setConnectivityManager(cell, stub(ConnectivityMonitor.class));
                        KioskIssueInfoViewMembersInjector.setKioskCallbacks(cell, storage);
                        KioskIssueInfoViewMembersInjector.setKioskPresenter(cell, appConfig);
                        KioskIssueInfoViewMembersInjector.setKioskSettings(cell, stub(StoreManager.class));
                        KioskIssueInfoViewMembersInjector.setKioskFactory(cell, kiosk);
                        KioskIssueInfoViewMembersInjector.initialize(cell);
                    }
                    return method.getName().equals("searchFragmentComponentBuilder") ? builder : null;
                });
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, KioskSearchFragment.Companion.newInstance(phrase)).commitNow();
        RecyclerView results = host.findViewById(R.id.recycler_search_results);
        View progress = host.findViewById(R.id.progress_search);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 4000);
        return results;
    }

    @Test
    public void aWordOfOneIssueFindsThatIssueAndItsPage() {
        KioskSearchFragmentViewModel viewModel = newViewModel("Volcano", true);
        List<KioskSearchFragmentViewModel.State> states = viewModel.getSearchState().test().values();

        viewModel.start();
        idleUntil(() -> viewModel.getState() instanceof KioskSearchFragmentViewModel.State.Results
                || viewModel.getState() instanceof KioskSearchFragmentViewModel.State.Error);

        assertSame(KioskSearchFragmentViewModel.State.Loading, states.get(1));
        List<DisplayableSearchResult> items = ((KioskSearchFragmentViewModel.State.Results) viewModel.getState()).getItems();
        assertEquals(2, items.size());
        IssueSearchResult issue = (IssueSearchResult) items.get(0);
        assertEquals("news-2", issue.getSource().getId());
        assertTrue(issue.getSource().isPaid());
        IssuePageResult page = (IssuePageResult) items.get(1);
        assertEquals(1, page.getIndex());
        assertEquals("II", page.getLabel());
        assertEquals("Travel", page.getTitle());
        assertTrue(page.getExcerpt(), page.getExcerpt().contains("<b>volcano</b>"));
        assertSame(issue, page.getIssueSearchResult());
        // the search client's interceptor sends the kiosk's search options
        String request = server.getRequests().get(server.getRequests().size() - 1);
        assertTrue(request, request.startsWith("/search?query=Volcano&fuzzy=true&sortPages=true&findAll=false"));
    }

    @Test
    public void channelArticlesAreListedUnderTheChannelHeader() {
        KioskSearchFragmentViewModel viewModel = newViewModel("harbour", true);

        viewModel.start();
        idleUntil(() -> viewModel.getState() instanceof KioskSearchFragmentViewModel.State.Results
                || viewModel.getState() instanceof KioskSearchFragmentViewModel.State.Error);

        List<DisplayableSearchResult> items = ((KioskSearchFragmentViewModel.State.Results) viewModel.getState()).getItems();
        assertEquals(4, items.size());
        assertEquals("news-1", ((IssueSearchResult) items.get(0)).getSource().getId());
        assertEquals(0, ((IssuePageResult) items.get(1)).getIndex());
        assertTrue(items.get(2) instanceof ChannelResultHeader);
        IssuePageResult article = (IssuePageResult) items.get(3);
        assertEquals("New ferry", article.getTitle());
        assertEquals("feed-1", article.getIssueSearchResult().getSource().getId());
    }

    @Test
    public void aFoundPageShowsItsTitleLabelAndExcerptAndATapOpensIt() {
        KioskSearchFragmentViewModel viewModel = newViewModel("harbour", true);
        viewModel.start();
        idleUntil(() -> viewModel.getState() instanceof KioskSearchFragmentViewModel.State.Results
                || viewModel.getState() instanceof KioskSearchFragmentViewModel.State.Error);
        List<DisplayableSearchResult> items = ((KioskSearchFragmentViewModel.State.Results) viewModel.getState()).getItems();
        IssuePageResult page = (IssuePageResult) items.get(1);
        IssuePageResult article = (IssuePageResult) items.get(3);

        PublishSubject<IssuePageResult> clicks = PublishSubject.create();
        List<IssuePageResult> opened = clicks.test().values();
        View cell = LayoutInflater.from(application).inflate(R.layout.kiosk_search_result_page_cell, null);
        IssuePageResultViewHolder holder = new IssuePageResultViewHolder(cell, clicks);

        holder.display(page);
        assertEquals("Cover", ((TextView) cell.findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals("1", ((TextView) cell.findViewById(R.id.txt_page_label)).getText().toString());
        String excerpt = ((TextView) cell.findViewById(R.id.txt_excerpt)).getText().toString();
        assertTrue(excerpt, excerpt.contains("harbour") && !excerpt.contains("<b>"));
        cell.performClick();
        assertEquals(Collections.singletonList(page), opened);

        holder.display(article);
        assertEquals("a channel article shows no page label", "",
                ((TextView) cell.findViewById(R.id.txt_page_label)).getText().toString());
    }

    @Test
    public void anEmptyPhraseIsRefusedWithoutAskingTheBackend() {
        KioskSearchFragmentViewModel viewModel = newViewModel("  ", true);

        viewModel.start();

        assertTrue(viewModel.getState() instanceof KioskSearchFragmentViewModel.State.Error);
        assertTrue(((KioskSearchFragmentViewModel.State.Error) viewModel.getState()).getError()
                instanceof IllegalArgumentException);
        assertFalse(server.getRequests().toString(), server.getRequests().toString().contains("/search"));
    }

    @Test
    public void offlineTheSearchIsNotSent() {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        KioskSearchFragmentViewModel viewModel = newViewModel("volcano", false);

        viewModel.start();

        assertSame(KioskSearchFragmentViewModel.State.Offline, viewModel.getState());
        assertFalse(server.getRequests().toString().contains("/search"));
    }

    private KioskSearchFragmentViewModel newViewModel(String phrase, boolean synced) {
        KioskManagerImpl manager = newManager();
        if (synced) {
            List<?> sync = manager.kioskSyncEvents().test().values();
            idleUntil(() -> sync.size() >= 6);
        }
        return newViewModel(phrase, manager);
    }

    private KioskSearchFragmentViewModel newViewModel(String phrase, KioskManagerImpl manager) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SearchQueryInterceptor(appConfig)).build();
        SearchAPI api = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(server.url())
                .client(client)
                .validateEagerly(true)
                .build()
                .create(SearchAPI.class);
        return KioskSearchFragmentViewModel_Factory.provideInstance(() -> phrase, () -> null,
                () -> new ConnectivityServiceImpl(application,
                        (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)),
                () -> appConfig, () -> api, () -> manager, () -> stub(StoreManager.class));
    }

    private KioskManagerImpl newManager() {
        KioskAPI api = new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url())
                .build()
                .create(KioskAPI.class);
        BookmarkManagerImpl bookmarks = new BookmarkManagerImpl(application, bookmarkDatabase, stub(TrackingManager.class));
        SharedPreferences appState = application.getSharedPreferences("app-state", Context.MODE_PRIVATE);
        AppComponent appComponent = new SharedPreferencesBookmarkStore(appState);
        File config = new File(folder.getRoot(), "config");
        FontManager files = (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null);
        CategoriesManager categories = new CategoriesManager(files, new Persister(), stub(ErrorReporter.class));
        SimplePersistentDataService preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("kiosk-test", Context.MODE_PRIVATE));
        return new KioskManagerImpl(application, new TestKiosk(application), stub(MenuManager.class),
                storage, new ConnectivityServiceImpl(application,
                        (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)),
                appComponent, api, new IssueStatusCleaner(repository, bookmarks), stub(StoreManager.class), preferences,
                appConfig, stub(EntitlementManager.class), stub(ActionUrlManager.class),
                bookmarks, null, repository, categories, () -> lifecycle);
    }

    private void write(String path, String text) throws IOException {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The kiosk as the app hosts it. */
    private class TestKiosk extends KioskApplication {

        TestKiosk(Application application) {
            super(application);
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
}
