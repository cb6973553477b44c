package com.raltalor.purple.android.kiosk.purple.channel;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.tracking.AppTrackers;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.IssueStatusCleaner;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskChannelFragmentComponent;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.subjects.PublishSubject;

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
import org.robolectric.shadows.ShadowLooper;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;

/**
 * The channel feed against the backend stand-in: the channel publications of the synced catalog, each channel's
 * article grid (top and feed teasers), a tap on a teaser opening the article through the kiosk (or the purchase
 * screen for a paid one without access), and the channel tutorial, shown once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChannelFeedFragmentTest {

    private static PurpleKioskContextActivityComponent component;

    /** A kiosk screen hosting the feed. */
    public static class HostActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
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
    private KioskBackendServer server;
    private KioskManagerImpl manager;
    private SimplePersistentDataService preferences;
    private File config;
    /** The articles the test's own calls bought. */
    private final Set<String> bought = new HashSet<>();
    /** What the kiosk was asked to open: the content ids with the selected one and the presenter, or a fragment. */
    private final List<Object> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        File served = folder.newFolder("backend");
        String article = "  <issue issueId=\"%s\" index=\"%d\" version=\"1\" pubDate=\"%s\"%s>\n"
                + "   <displayName>%s</displayName><displayDescription>%s</displayDescription>%s\n"
                + "  </issue>\n";
        String bundle = "<contentBundle id=\"b-%s\" version=\"1\" url=\"%<s.zip\" contentLength=\"4\" numberOfPages=\"1\"/>";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n  <displayName>News</displayName>\n"
                + String.format(article, "news-1", 1, "2024-01-01", "", "News 1", "", String.format(bundle, "news-1"))
                + " </publication>\n"
                + " <publication publicationId=\"live\" index=\"1\" version=\"1\">\n  <displayName>Live</displayName>\n"
                + "  <property name=\"channel\" value=\"true\"/>\n"
                + String.format(article, "storm", 1, "2024-03-01", "", "Storm warning", "Weather", String.format(bundle, "storm"))
                + String.format(article, "vote", 2, "2024-02-01", " paid=\"true\"", "Election night", "Politics",
                        "<product productId=\"vote\"/>" + String.format(bundle, "vote"))
                + String.format(article, "club", 3, "2024-02-15", " locked=\"true\"", "Members only", "Club", String.format(bundle, "club"))
                + String.format(article, "soon", 4, "2024-04-01", " comingSoon=\"true\"", "Coming up", "Soon", "")
                + " </publication>\n</kiosk>\n";
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
        server = new KioskBackendServer(served, 1, 0).start();
        config = folder.newFolder("config");
        preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("kiosk-test", Context.MODE_PRIVATE));

        // the store holds no purchase state; an article is purchased when free or bought by the test
        StoreManager store = (StoreManager) Proxy.newProxyInstance(StoreManager.class.getClassLoader(),
                new Class<?>[]{StoreManager.class}, (proxy, method, args) -> !"isPurchased".equals(method.getName()) ? null
                        : !((Publication) args[0]).isPaid() || bought.contains(((Publication) args[0]).getId()));
        FontManager files = (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null);
        TestKiosk kiosk = new TestKiosk(application);
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(application,
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));
        manager = newManager(kiosk, connectivity, files);
        AsyncOttoBus bus = new AsyncOttoBus("channels");
        KioskFragmentFactory fragments = new TestFragmentFactory();
        KioskChannelFragmentComponent.Builder channelComponent = new KioskChannelFragmentComponent.Builder() {
            private ChannelFragmentModule module;

            @Override public KioskChannelFragmentComponent.Builder channelFragmentModule(ChannelFragmentModule module) {
                this.module = module;
                return this;
            }

            @Override public KioskChannelFragmentComponent build() {
                return fragment -> {
                    KioskBaseFragmentMembersInjector.injectEventBus(fragment, bus);
                    ChannelFragmentMembersInjector.injectEventBus(fragment, manager);
                    ChannelFragmentMembersInjector.injectAdapter(fragment, ChannelArticlesAdapterFactory.provideChannelArticleAdapter(
                            module, null, bus, files, store, new PlaceholderDrawableProvider(files)));
                };
            }
        };
        component = (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(
                PurpleKioskContextActivityComponent.class.getClassLoader(),
                new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                    if (method.getName().equals("kioskChannelFragmentComponentBuilder")) {
                        return channelComponent;
                    }
                    ChannelFeedFragment feed = (ChannelFeedFragment) args[0];
                    KioskBaseFragmentMembersInjector.injectEventBus(feed, bus);
                    ChannelFeedFragmentInjector.injectNetworkMonitor(feed, connectivity);
                    ChannelFeedFragmentInjector.injectKioskFeedLoader(feed, manager);
                    ChannelFeedFragmentInjector.injectPreferences(feed, preferences);
                    ChannelFeedFragmentInjector.injectKioskNavigator(feed, kiosk);
                    ChannelFeedFragmentInjector.injectArticleFilter(feed, store);
                    ChannelFeedFragmentInjector.injectContentRouter(feed, files);
                    ChannelFeedFragmentInjector.injectFragmentFactory(feed, fragments);
                    ChannelFeedFragmentInjector.injectActionUrlManager(feed, stub(ActionUrlManager.class));
                    ChannelFeedFragmentInjector.injectArticleCache(feed, stub(ErrorReporter.class));
                    ChannelFeedFragmentInjector.injectLoadingIndicator(feed, AppTrackers.DEFAULT);
                    return null;
                });
    }

    @After
    public void tearDown() {
        server.stop();
        component = null;
    }

    @Test
    public void feedListsTheChannelsArticlesAndATapOpensOne() {
        RecyclerView grid = showFeed();
        // the channel's visible, available articles, newest first: the locked and the coming-soon one are left out
        assertEquals(Arrays.asList("Storm warning", "Election night"), headlines(grid));
        assertEquals("Weather", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_article_title)).getText().toString());

        grid.getChildAt(0).performClick();
        idleUntil(() -> !opened.isEmpty());
        // paging through the channel's articles the user may read: the paid one is not bought
        assertEquals(Arrays.asList(Collections.singletonList("storm"), "storm", "ChannelContentPresenter"), opened);
    }

    @Test
    public void aPaidArticleOpensOnlyWithAccessElseTheHomeScreen() {
        RecyclerView grid = showFeed();
        grid.getChildAt(1).performClick();
        idleUntil(() -> !opened.isEmpty());
        assertEquals(1, opened.size());
        assertTrue(opened.get(0) instanceof Fragment);

        opened.clear();
        bought.add("vote");
        grid.getChildAt(1).performClick();
        idleUntil(() -> !opened.isEmpty());
        assertEquals(Arrays.asList(Arrays.asList("storm", "vote"), "vote", "ChannelContentPresenter"), opened);
    }

    @Test
    public void theTutorialShowsOnceAndBlocksTapsUntilFinished() throws IOException {
        Files.write(new File(config, "onboarding_channel_overview.json").toPath(), ("{\"showHeader\": true,"
                + " \"headerTitle\": \"Channels\", \"headerText\": \"Your news\", \"footerText\": \"Step %d of %d\","
                + " \"buttonText\": \"Next\", \"steps\": [{\"targetViewId\": \"pager_channels\","
                + " \"title\": \"Articles\", \"text\": \"Tap one to read it\"}]}").getBytes(StandardCharsets.UTF_8));
        RecyclerView grid = showFeed();
        View decor = grid.getRootView();
        TextView header = decor.findViewById(android.R.id.text1);
        idleUntil(() -> decor.findViewById(android.R.id.button1) != null);
        Button next = decor.findViewById(android.R.id.button1);
        assertEquals("Next", next.getText().toString());
        assertEquals("Channels", header.getText().toString());

        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(opened.isEmpty());

        // the button works once the footer slid in; the only step done, the overlay goes and is not shown again
        idleUntil(next::hasOnClickListeners);
        View showcase = ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(1);
        assertTrue(showcase instanceof ShowcaseView);
        next.performClick();
        assertTrue(preferences.restore(R.string.pref_kiosk_channel_feed_tutorial_finished, false));
        assertTrue(decor.findViewById(android.R.id.button1) == null);
        idleUntil(() -> showcase.getVisibility() != View.VISIBLE);
        grid.getChildAt(0).performClick();
        idleUntil(() -> !opened.isEmpty());

        RecyclerView again = showFeed();
        assertTrue(again.getRootView().findViewById(android.R.id.button1) == null);
    }

    /** Starts a kiosk screen with the feed, syncs the kiosk and waits for the first channel's articles. */
    private RecyclerView showFeed() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChannelFeedFragment.newInstance(null)).commitNow();
        manager.refresh();
        idleUntil(() -> {
            RecyclerView grid = activity.findViewById(R.id.recylcer_channel_articles);
            if (grid != null) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
            }
            return grid != null && grid.getChildCount() > 0;
        });
        return activity.findViewById(R.id.recylcer_channel_articles);
    }

    private static List<String> headlines(RecyclerView grid) {
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            headlines.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_article_headline)).getText().toString());
        }
        return headlines;
    }

    private KioskManagerImpl newManager(KioskApplication kiosk, ConnectivityServiceImpl connectivity, FontManager files) {
        KioskAPI api = new Retrofit.Builder().addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url()).build().create(KioskAPI.class);
        BookmarkManagerImpl bookmarks = new BookmarkManagerImpl(application, Room.inMemoryDatabaseBuilder(application,
                BookmarkDatabase.class).allowMainThreadQueries().build(), stub(TrackingManager.class));
        SqliteKioskRepository repository = new SqliteKioskRepository(
                Room.inMemoryDatabaseBuilder(application, KioskDatabase.class).build());
        PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
        return new KioskManagerImpl(application, kiosk, stub(MenuManager.class), stub(IssueStorage.class), connectivity,
                new SharedPreferencesBookmarkStore(application.getSharedPreferences("app-state", Context.MODE_PRIVATE)),
                api, new IssueStatusCleaner(repository, bookmarks), stub(StoreManager.class), preferences,
                new KioskAppConfig(application, null), stub(EntitlementManager.class), stub(ActionUrlManager.class),
                bookmarks, null, repository, new CategoriesManager(files, new Persister(), stub(ErrorReporter.class)),
                () -> lifecycle);
    }

    /** The kiosk's screens: a channel page is the channel's article grid. */
    private static final class TestFragmentFactory extends KioskFragmentFactory {
        @Override public Fragment createHomeFragment() { return new Fragment(); }
        @Override public Fragment createLoginFragment(LoginMode mode) { return new Fragment(); }
        @Override public Fragment createIssueDetailFragment(Publication2 publication, ChannelConfigPair channel, boolean first) {
            return ChannelFragment.newInstance(publication, channel, first);
        }
        @Override public Fragment createPublicationFragment(String publicationEid) { return new Fragment(); }
        @Override public Fragment createPurchaseFragment(String issueContentId, boolean forIssue) { return new Fragment(); }
        @Override public Fragment createAccountFragment() { return new Fragment(); }
    }

    /** The kiosk as the app hosts it; it records what it is asked to open. */
    private final class TestKiosk extends KioskApplication {

        TestKiosk(Application application) {
            super(application);
            setKioskProvider(() -> new com.raltalor.purple.android.kiosk.KioskEventBusImpl());
            setMenuProvider(() -> null);
        }

        @Override public boolean openContents(List<String> ids, String selectedId, Bundle args, TransitionType transition) {
            opened.addAll(Arrays.asList(ids, selectedId, args.getString("EXTRA_CONTENT_PRESENTER")));
            return true;
        }

        @Override public void openFragment(Fragment fragment) { opened.add(fragment); }
        @Override public EntitlementManager getEntitlementManager() { return stub(EntitlementManager.class); }
        @Override public StoreManager getStore() { return null; }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return null; }
        @Override public KioskManager getKioskManager() { return manager; }
        @Override public IssueStorage getStorage() { return null; }
        @Override public DownloadState getKioskSettings() { return null; }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }
}
