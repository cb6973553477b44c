package com.raltalor.purple.android.kiosk.purple.preview;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.raltalor.purple.storytellingengine.android.widget.PageHarness.await;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.DefaultActionUrlManager;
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
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.IssueStatusCleaner;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskComponent;
import com.raltalor.purple.android.kiosk.purple.KioskIssueDialogsTest;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoViewMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskSyncEvent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskPromoFragmentComponent;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoFragment;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModule;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModuleProvideContentProviderFactory;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModuleProvideEngineOptionsFactory;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModuleProvideStorytellingConfigFactory;
import com.raltalor.purple.android.kiosk.purple.promo.PromoFragmentListener;
import com.raltalor.purple.android.kiosk.purple.promo.StorytellingFactory;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.backend.KioskBackendServer;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.storytellingengine.android.widget.image.StorytellingImageView;
import com.raltalor.purple.storytellingengine.android.widget.text.StorytellingTextView;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.os.Bundle;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import org.simpleframework.xml.core.Persister;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Retrofit;

/**
 * The issue preview screen and the promo teaser of a kiosk whose catalog comes from the backend stand-in: the preview
 * issue downloads from its download cell and its pages show with their thumbnails; the promo downloads and the
 * storytelling engine plays its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskIssueDialogsTest.TestApplication.class)
public class KioskPreviewAndPromoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private KioskBackendServer server;
    private IssueStorage storage;
    private KioskManagerImpl manager;
    private PurpleKioskContext kiosk;
    private PurpleKioskContextActivityComponent component;
    private static PurpleKioskContextActivityComponent current;
    private final ActionUrlManager actionUrls = new DefaultActionUrlManager(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        File served = folder.newFolder("backend");
        File bundle = new File(served, "preview-1.zip");
        writePreviewBundle(bundle);
        File promo = new File(served, "promo.zip");
        writePromoBundle(promo);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\" currentIssueId=\"news-1\"><displayName>News</displayName>\n"
                + "  <subscription subscriptionId=\"news-monthly\" duration=\"P1M\" index=\"0\"><product productId=\"news.monthly\"/></subscription>\n"
                + "  <issue issueId=\"news-1\" index=\"1\" version=\"1\" pubDate=\"2024-01-01\" paid=\"true\">\n"
                + "   <displayName>News 1</displayName><product productId=\"news.1\"/>\n"
                + "   <contentBundle id=\"news-1.zip\" version=\"1\" url=\"news-1.zip\" contentLength=\"4\" numberOfPages=\"2\"/>\n"
                + "   <preview previewIssueId=\"news-1-preview\" index=\"1\" version=\"1\">\n"
                + "    <contentBundle id=\"preview-1.zip\" version=\"1\" url=\"preview-1.zip\" contentLength=\"" + bundle.length()
                + "\" numberOfPages=\"2\"/>\n"
                + "   </preview>\n"
                + "  </issue>\n </publication>\n"
                + " <promoContent version=\"1\"><contentBundle id=\"promo.zip\" version=\"1\" url=\"promo.zip\" contentLength=\""
                + promo.length() + "\" numberOfPages=\"1\"/></promoContent>\n</kiosk>\n";
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
        server = new KioskBackendServer(served, 1, 0).start();

        AndroidContentManager contentManager = KioskTestSupport.contentManager(folder.newFolder("content"));
        storage = new IssueContentManager(contentManager, new KioskAppConfig(application, null),
                (publication, download) -> Uri.parse(server.url()).buildUpon().appendEncodedPath(download.getUrl()).build(),
                stub(SettingsManager.class));
        StoreManager nothingBought = stub(StoreManager.class);
        StoreManager store = (StoreManager) Proxy.newProxyInstance(StoreManager.class.getClassLoader(),
                new Class<?>[]{StoreManager.class}, (proxy, method, args) -> method.getName().equals("fetch")
                        ? Single.just(args[0]) : method.invoke(nothingBought, args)); // no store prices, nothing bought
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(application,
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));

        component = (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(
                PurpleKioskContextActivityComponent.class.getClassLoader(),
                new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                    if (method.getName().equals("kioskPromoFragmentComponentBuilder")) {
                        return new PromoComponent(connectivity, contentManager);
                    }
                    if (method.getName().equals("inject") && args[0] instanceof KioskIssuePreviewFragment) {
                        KioskIssuePreviewFragment fragment = (KioskIssuePreviewFragment) args[0];
                        KioskIssuePreviewFragmentMembersInjector.injectKioskSettings(fragment, storage);
                        KioskIssuePreviewFragmentMembersInjector.injectStoreManager(fragment, store);
                        KioskIssuePreviewFragmentMembersInjector.injectKioskContext(fragment, kiosk);
                        KioskIssuePreviewFragmentMembersInjector.injectConnectivityMonitor(fragment, connectivity);
                        KioskIssuePreviewFragmentMembersInjector.injectContentManager(fragment, contentManager);
                        KioskIssuePreviewFragmentMembersInjector.injectKioskManagerImpl(fragment, manager);
                    } else if (method.getName().equals("inject") && args[0] instanceof KioskIssueInfoView) {
                        KioskIssueInfoView view = (KioskIssueInfoView) args[0];
                        KioskIssueInfoViewMembersInjector.setDataStore(view, manager);
                        KioskIssueInfoViewMembersInjector.setConnectivityManager(view, connectivity);
                        KioskIssueInfoViewMembersInjector.setKioskCallbacks(view, storage);
                        KioskIssueInfoViewMembersInjector.setKioskPresenter(view, new KioskAppConfig(application, null));
                        KioskIssueInfoViewMembersInjector.setKioskSettings(view, store);
                        KioskIssueInfoViewMembersInjector.setEntitlementManager(view, stub(EntitlementManager.class));
                        KioskIssueInfoViewMembersInjector.setKioskFactory(view, kiosk);
                        KioskIssueInfoViewMembersInjector.setKioskBuilder(view, stub(DownloadState.class));
                        KioskIssueInfoViewMembersInjector.initialize(view);
                    }
                    return null;
                });
        kiosk = new PurpleKioskContext(application, new KioskComponent.Builder() {
            @Override public KioskComponent.Builder application(Application app) { return this; }
            @Override public KioskComponent.Builder kioskContext(PurpleKioskContext context) { return this; }
            @Override public KioskComponent build() {
                return new KioskComponent() {
                    @Override public void inject(PurpleKioskContext instance) { }

                    @Override public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
                        return new PurpleKioskContextActivityComponent.Builder() {
                            @Override public PurpleKioskContextActivityComponent.Builder activity(android.app.Activity a) { return this; }
                            @Override public PurpleKioskContextActivityComponent.Builder kioskModule(
                                    KioskModule module) { return this; }
                            @Override public PurpleKioskContextActivityComponent build() { return component; }
                        };
                    }
                };
            }
        });
        kiosk.setKioskProvider(KioskEventBusImpl::new);
        kiosk.setActionUrlManagerProvider(() -> actionUrls);
        current = component;
        Field kioskContext = PurpleApplication.class.getDeclaredField("kioskContext");
        kioskContext.setAccessible(true);
        kioskContext.set(application, kiosk);
        manager = newManager();
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tappingTheDownloadCellDownloadsThePreviewAndShowsItsPages() throws Exception {
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-1");
        KioskIssuePreviewActivity activity = Robolectric.buildActivity(KioskIssuePreviewActivity.class,
                KioskIssuePreviewActivity.createIntent(application, issue)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_issue_preview);
        await("the preview", () -> list.getVisibility() == View.VISIBLE && list.findViewById(R.id.container_download) != null);
        assertEquals(2, list.getAdapter().getItemCount()); // the placeholder and the download cell

        list.findViewById(R.id.container_download).performClick();
        idleUntil(() -> storage.isDownloaded(issue.getPreviewIssue()));
        await("the preview", () -> list.getAdapter().getItemCount() == 3 && list.findViewById(R.id.txt_page_title) != null);
        View page = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("The story", ((TextView) page.findViewById(R.id.txt_page_title)).getText().toString());
        ImageView thumbnail = page.findViewById(R.id.img_page_thumb);
        await("the preview", () -> thumbnail.getDrawable() != null);
        assertTrue(storage.isDownloaded(issue.getPreviewIssue()));
    }

    @Test
    public void buyingAPaidIssueFromItsPreviewClosesThePreviewAskingForThePurchaseScreen() throws Exception {
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-1");
        KioskIssuePreviewActivity activity = Robolectric.buildActivity(KioskIssuePreviewActivity.class,
                KioskIssuePreviewActivity.createIntent(application, issue)).setup().get();
        View control = await2(() -> activity.findViewById(R.id.btn_issue_control));

        control.performClick(); // not bought, and the publication has a subscription: the kiosk's purchase screen
        assertTrue(activity.isFinishing());
        assertEquals(KioskIssuePreviewActivity.RESULT_SHOW_PURCHASE_SCREEN, shadowOf(activity).getResultCode());
        assertEquals("SHOW_PURCHASE_SCREEN", shadowOf(activity).getResultIntent().getAction());
        assertEquals(issue.getUrl(), shadowOf(activity).getResultIntent().getStringExtra("EXTRA_ISSUE_CONTENT_ID"));
    }

    @Test
    public void thePromoDownloadsAndPlaysItsPage() throws Exception {
        PromoHost activity = Robolectric.buildActivity(PromoHost.class).setup().get();
        PromoParent parent = showPromo(activity);
        StorytellingTextView text = await2(() ->
                PageHarness.find(activity.getWindow().getDecorView(),
                        StorytellingTextView.class));
        await("the text", () -> text.getText() != null && text.getText().toString().contains("Subscribe"));
        assertTrue(storage.isDownloaded(manager.loadKiosk().blockingGet().getPromo()));
        assertFalse(parent.failed);
    }

    @Test
    public void aTapOnThePromosButtonHandsItsFlagActionsLinkToTheActionUrlManager() throws Exception {
        java.util.List<String> handled = new java.util.ArrayList<>();
        actionUrls.addActionUrlHandler(url -> handled.add(url.getUri().toString()));
        PromoHost activity = Robolectric.buildActivity(PromoHost.class).setup().get();
        showPromo(activity);
        StorytellingImageView button = await2(() -> PageHarness.find(activity.getWindow().getDecorView(), StorytellingImageView.class));

        button.performClick(); // the engine runs the image's tap actions: a flag action with an action URL
        await("the action url", () -> !handled.isEmpty());
        assertEquals(Collections.singletonList("purple://kiosk/subscriptions/open"), handled);
    }

    /** Shows the catalog's promo in a parent screen of a new kiosk screen, once it is shown. */
    private PromoParent showPromo(PromoHost activity) throws Exception {
        PromoParent parent = new PromoParent();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent).commitNow();
        parent.getChildFragmentManager().beginTransaction()
                .add(android.R.id.content, KioskPromoFragment.newInstance(manager.loadKiosk().blockingGet().getPromo()))
                .commitNow();
        await("the promo", () -> parent.shown);
        return parent;
    }

    private static <T> T await2(java.util.function.Supplier<T> find) throws Exception {
        Object[] found = new Object[1];
        await("the view", () -> (found[0] = find.get()) != null);
        @SuppressWarnings("unchecked") T result = (T) found[0];
        return result;
    }

    /** A kiosk screen that hosts the promo. */
    public static class PromoHost extends AppCompatActivity implements HasPurpleKioskActivityComponent {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return current;
        }
    }

    /** The promo's parent screen: hears whether the promo is shown or failed. */
    public static class PromoParent extends Fragment implements PromoFragmentListener {
        boolean shown;
        boolean failed;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(android.R.id.content);
            return frame;
        }

        @Override public void onPromoShown() { shown = true; }

        @Override public void onPromoFailed() { failed = true; }
    }

    /** The promo's component as the kiosk component builds it, on the real promo module. */
    private final class PromoComponent implements PurpleKioskPromoFragmentComponent, PurpleKioskPromoFragmentComponent.Builder {
        private final ConnectivityMonitor connectivity;
        private final AndroidContentManager contentManager;
        private KioskPromoModule module;

        PromoComponent(ConnectivityMonitor connectivity, AndroidContentManager contentManager) {
            this.connectivity = connectivity;
            this.contentManager = contentManager;
        }

        @Override public PurpleKioskPromoFragmentComponent.Builder kioskPromoModule(KioskPromoModule module) {
            this.module = module;
            return this;
        }

        @Override public PurpleKioskPromoFragmentComponent build() { return this; }

        @Override public MetadataManager getMetadataManager() {
            return stub(MetadataManager.class);
        }

        @Override public EngineConfig getStorytellingConfig() {
            return KioskPromoModuleProvideStorytellingConfigFactory.provideStorytellingConfig(module,
                    KioskPromoModuleProvideContentProviderFactory.provideContentProvider(module, storage),
                    KioskPromoModuleProvideEngineOptionsFactory.provideEngineOptions(module));
        }

        @Override public void injectKioskPromoFragment(KioskPromoFragment fragment) {
            KioskPromoFragmentMembersInjector.injectPromoLoader(fragment, manager);
            KioskPromoFragmentMembersInjector.injectContentCache(fragment, new KioskAppConfig(application, null));
            KioskPromoFragmentMembersInjector.injectIssueContentManager(fragment, storage);
            KioskPromoFragmentMembersInjector.injectConnectivityMonitor(fragment, connectivity);
            KioskPromoFragmentMembersInjector.injectKioskHost(fragment, kiosk);
            KioskPromoFragmentMembersInjector.injectStorytellingFragmentFactory(fragment, StorytellingFactory.provideStorytelling(module));
            KioskPromoFragmentMembersInjector.injectContentPackageManager(fragment, contentManager);
            KioskPromoFragmentMembersInjector.injectActionUrlManager(fragment, actionUrls);
            KioskPromoFragmentMembersInjector.injectContentProvider(fragment,
                    KioskPromoModuleProvideContentProviderFactory.provideContentProvider(module, storage));
        }
    }

    /** The promo bundle: one page of text and a button (an image whose tap runs a flag action). */
    private static void writePromoBundle(File zip) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pages.xml"));
            out.write(("<beans><bean id=\"page1\" class=\"PKPage\"><property name=\"URL\" value=\"page1.stxml\" type=\"url\"/>"
                    + "<property name=\"pageIndex\" value=\"0\" type=\"integer\"/></bean>"
                    + "<bean class=\"PKArray\"><constructor-arg><array><bean ref=\"page1\"/></array></constructor-arg></bean></beans>")
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("page1.stxml"));
            out.write(("<stage id=\"promo\" width=\"400\" height=\"200\" version=\"1.3.0\"><scene id=\"main\" width=\"400\" height=\"200\">"
                    + "<textFrame id=\"t1\" x=\"0\" y=\"0\" width=\"400\" height=\"200\" content=\"&lt;p&gt;&lt;a href=&quot;"
                    + "purple://kiosk/subscriptions/open&quot;&gt;Subscribe&lt;/a&gt;&lt;/p&gt;\"/>"
                    + "<image id=\"b1\" x=\"0\" y=\"150\" width=\"100\" height=\"50\" imageURL=\"button.png\" tangibility=\"all\">"
                    + "<actions name=\"tap\"><flag label=\"purple://kiosk/subscriptions/open\"/></actions></image></scene></stage>")
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("button.png"));
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.putNextEntry(new ZipEntry("toc.xml"));
            out.write(("<beans><bean id=\"toc1\" class=\"PKTOCEntry\"><property name=\"page\" ref=\"page1\"/>"
                    + "<property name=\"title\" value=\"Promo\"/></bean><bean class=\"de.artifacts.purplekit.PKArray\">"
                    + "<property name=\"data\"><array><bean ref=\"toc1\"/></array></property></bean></beans>")
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("text.css"));
            out.write("p { color: #ffffff; }".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A preview bundle of two pages with their thumbnails, as the backend serves it. */
    public static void writePreviewBundle(File zip) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            StringBuilder pages = new StringBuilder("<beans>");
            StringBuilder toc = new StringBuilder("<beans><bean id=\"PKCONTENTCREATOR\" class=\"PKContentCreator\">"
                    + "<property name=\"name\" value=\"Composer\"/><property name=\"version\" value=\"120\" type=\"integer\"/></bean>");
            String[] titles = {"Cover", "The story"};
            for (int i = 1; i <= 2; i++) {
                pages.append("<bean id=\"page").append(i).append("\" class=\"PKPage\"><property name=\"URL\" value=\"page")
                        .append(i).append(".stxml\" type=\"url\"/><property name=\"pageIndex\" value=\"").append(i - 1)
                        .append("\" type=\"integer\"/><property name=\"pageLabel\" value=\"").append(i).append("\"/></bean>");
                toc.append("<bean id=\"toc").append(i).append("\" class=\"PKTOCEntry\"><property name=\"page\" ref=\"page")
                        .append(i).append("\"/><property name=\"title\" value=\"").append(titles[i - 1])
                        .append("\"/><property name=\"thumbnailURL\" value=\"thumbs/p").append(i)
                        .append(".png\" type=\"url\"/></bean>");
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                out.putNextEntry(new ZipEntry("thumbs/p" + i + ".png"));
                out.write(png.toByteArray());
            }
            pages.append("<bean class=\"PKArray\"><constructor-arg><array><bean ref=\"page1\"/><bean ref=\"page2\"/>"
                    + "</array></constructor-arg></bean></beans>");
            toc.append("<bean class=\"de.artifacts.purplekit.PKArray\"><property name=\"data\"><array>"
                    + "<bean ref=\"toc1\"/><bean ref=\"toc2\"/></array></property></bean></beans>");
            out.putNextEntry(new ZipEntry("pages.xml"));
            out.write(pages.toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("toc.xml"));
            out.write(toc.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private KioskManagerImpl newManager() {
        KioskAPI api = new Retrofit.Builder().addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url()).build().create(KioskAPI.class);
        BookmarkManagerImpl bookmarks = new BookmarkManagerImpl(application,
                Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class).allowMainThreadQueries().build(),
                stub(TrackingManager.class));
        SqliteKioskRepository repository = new SqliteKioskRepository(
                Room.inMemoryDatabaseBuilder(application, KioskDatabase.class).build());
        final File config = new File(folder.getRoot(), "config");
        CategoriesManager categories = new CategoriesManager((FontManager) Proxy.newProxyInstance(
                FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null),
                new Persister(), stub(ErrorReporter.class));
        PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
        return new KioskManagerImpl(application, kiosk, stub(MenuManager.class), storage,
                new ConnectivityServiceImpl(application, (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)),
                new SharedPreferencesBookmarkStore(application.getSharedPreferences("app-state", Context.MODE_PRIVATE)),
                api, new IssueStatusCleaner(repository, bookmarks), stub(StoreManager.class),
                new SimplePersistentDataService(application.getResources(),
                        application.getSharedPreferences("kiosk-test", Context.MODE_PRIVATE)),
                new KioskAppConfig(application, null), stub(EntitlementManager.class), stub(ActionUrlManager.class),
                bookmarks, null, repository, categories, () -> lifecycle);
    }
}
