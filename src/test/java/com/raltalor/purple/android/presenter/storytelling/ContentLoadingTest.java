package com.raltalor.purple.android.presenter.storytelling;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.exception.NoConnectionException;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.commons.view.webview.AppJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.IssueHandler;
import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.commons.view.webview.PurpleContentBundleLoaderFactory;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.ContentMapper;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragmentViewModel;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragmentViewModel_Factory;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragmentViewModel;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragmentViewModel_Factory;
import com.raltalor.purple.backend.KioskBackendServer;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;

import io.reactivex.Maybe;
import io.reactivex.observers.TestObserver;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;

/**
 * Opening an issue in the reader: the loader's view model finds the issue in the kiosk and loads the bundle of its
 * downloaded files, wired as the content loader component wires it. The issue is downloaded from the backend
 * stand-in through the kiosk's issue content.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLoadingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    KioskBackendServer server;
    private File served;
    IssueContentManager issueContentManager;
    private Catalog catalog;

    private static String page(int index) {
        return "<bean id=\"page" + index + "\" class=\"PKPage\">"
                + "<property name=\"alias\" value=\"p" + index + "\"/>"
                + "<property name=\"URL\" value=\"page" + index + ".stxml\" type=\"url\"/>"
                + "<property name=\"pageIndex\" value=\"" + (index - 1) + "\" type=\"integer\"/>"
                + "<property name=\"pageNumber\" value=\"" + index + "\" type=\"integer\"/>"
                + "</bean>";
    }

    private static String stage(int index) {
        return "<stage id='page" + index + "' width='768' height='1024'><scene id='scene" + index + "'/></stage>";
    }

    private static String entry(int index) {
        return "<bean id=\"toc" + index + "\" class=\"PKTOCEntry\">"
                + "<property name=\"page\" ref=\"page" + index + "\"/>"
                + "<property name=\"alias\" value=\"p" + index + "\"/>"
                + "<property name=\"title\" value=\"Page " + index + "\"/>"
                + "</bean>";
    }

    @Before
    public void downloadAnIssueOfThreePages() throws Exception {
        served = folder.newFolder("backend");
        byte[] archive = zip(
                "pages.xml", "<beans>" + page(1) + page(2) + page(3)
                        + "<bean class=\"PKArray\"><constructor-arg><array>"
                        + "<bean ref=\"page1\"/><bean ref=\"page2\"/><bean ref=\"page3\"/>"
                        + "</array></constructor-arg></bean></beans>",
                "toc.xml", "<beans><bean id=\"PKCONTENTCREATOR\" class=\"PKContentCreator\">"
                        + "<property name=\"name\" value=\"Composer\"/>"
                        + "<property name=\"version\" value=\"120\" type=\"integer\"/></bean>"
                        + entry(1) + entry(2) + entry(3)
                        + "<bean class=\"de.artifacts.purplekit.PKArray\"><property name=\"data\"><array>"
                        + "<bean ref=\"toc1\"/><bean ref=\"toc2\"/><bean ref=\"toc3\"/>"
                        + "</array></property></bean></beans>",
                "page1.stxml", stage(1), "page2.stxml", stage(2), "page3.stxml", stage(3));
        new File(served, "news-3").mkdirs();
        Files.write(new File(served, "news-3/content.zip").toPath(), archive);
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n"
                + "  <displayName>News</displayName>\n"
                + "  <issue issueId=\"news-3\" index=\"3\" version=\"1\" pubDate=\"2024-03-01\" paid=\"false\">\n"
                + "   <displayName>News 3</displayName>\n"
                + "   <contentBundle id=\"news-3.zip\" version=\"1\" url=\"news-3/content.zip\" contentLength=\"" + archive.length
                + "\" numberOfPages=\"3\"/>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + "</kiosk>\n").getBytes(StandardCharsets.UTF_8));
        server = new KioskBackendServer(served).start();

        issueContentManager = KioskTestSupport.issueStorage(folder.newFolder("content"), server::url, KioskTestSupport.noSettings());

        KioskAPI api = new Retrofit.Builder().addConverterFactory(new JsonParserConverterFactory()).baseUrl(server.url()).build()
                .create(KioskAPI.class);
        catalog = ContentMapper.mapIssue(api.getKiosk(new HashMap<>()).execute().body());
        IssueUtils.linkKioskHierarchy(catalog);
        issueContentManager.updateState(catalog, false);
        Issue issue = issue();
        issueContentManager.deleteIssue(issue);   // starts the download (see IssueContentManagerTest)
        long end = System.currentTimeMillis() + 10000;
        while (issueContentManager.getIssueState(issue) != IssueState.CURRENT && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(IssueState.CURRENT, issueContentManager.getIssueState(issue));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Issue issue() {
        for (Publication2 publication : catalog.getPublications()) {
            for (Issue issue : publication.getCategories()) {
                if ("news-3".equals(issue.getId())) {
                    return issue;
                }
            }
        }
        throw new AssertionError("no issue news-3");
    }

    /** The kiosk as the loader asks it: the details of the issues of the catalog. */
    KioskManager kiosk() {
        return (KioskManager) Proxy.newProxyInstance(KioskManager.class.getClassLoader(), new Class<?>[]{KioskManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getIssueDetails")) {
                        return "news-3".equals(args[0]) ? Maybe.<Publication>just(issue()) : Maybe.<Publication>empty();
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    public void theLoaderFindsTheIssueAndLoadsTheBundleOfItsDownloadedFiles() throws Exception {
        ContentLoaderModule module = new ContentLoaderModule(issue().getUrl(), "News 3");
        PurpleContentProvider purpleContentProvider = PurpleContentProviderFactory.create(module, () -> issueContentManager).get();
        ContentProvider contentProvider = ContentProviderFactory.create(module, () -> purpleContentProvider).get();
        ContentBundleLoader contentBundleLoader = ContentBundleLoaderFactory.create(module, PurpleContentBundleLoaderFactory.create()).get();
        String issueId = IssueIdFactory.create(module).get();
        BaseContentLoaderViewModel viewModel = new BaseContentLoaderViewModel(kiosk(), contentBundleLoader, issueId) { };

        assertEquals("news-3", issueId);
        assertEquals(issue().getUrl(), ContentIdFactory.create(module).get());
        assertEquals("News 3", ContentNameFactory.create(module).get());
        assertEquals("news-3", viewModel.loadIssue$app_purple_release().blockingGet().getId());
        ContentBundle bundle = viewModel.loadContentBundle$app_purple_release(contentProvider).blockingGet();
        assertEquals(3, bundle.getIndex().getContents().size());
        assertEquals("page2.stxml", bundle.getIndex().findContentByPageIndex(1).getTargetUrl());
        assertEquals(3, BundleLoader.findTocNavigation(bundle).getNavigationNodes().size());
        assertSame(purpleContentProvider, contentProvider);
        assertTrue(new File(purpleContentProvider.getCachedPath("page3.stxml")).isFile());
    }

    @Test(expected = NoSuchElementException.class)
    public void anIssueTheKioskDoesNotKnowFailsTheLoad() {
        new BaseContentLoaderViewModel(kiosk(), PurpleContentBundleLoaderFactory.create().get(), "news-9") { }
                .loadIssue$app_purple_release().blockingGet();
    }

    @Test
    public void anIssueThatIsNotDownloadedFailsTheBundleLoad() {
        issueContentManager.downloadIssue(issue()).blockingAwait();   // the Completable verb deletes
        ContentLoaderModule module = new ContentLoaderModule(issue().getUrl(), "News 3");
        BaseContentLoaderViewModel viewModel = new BaseContentLoaderViewModel(kiosk(), PurpleContentBundleLoaderFactory.create().get(), "news-3") { };

        viewModel.loadContentBundle$app_purple_release(module.providePurpleContentProvider(issueContentManager))
                .test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
                .assertNoValues()
                .assertError(Throwable.class);
    }

    private ContentLoaderViewState loadThroughTheKioskIssueLoader(AppComponent appComponent) {
        ContentLoaderModule module = new ContentLoaderModule(issue().getUrl(), "News 3");
        PurpleContentProvider purpleContentProvider = PurpleContentProviderFactory.create(module, () -> issueContentManager).get();
        KioskIssueContentLoaderFragmentViewModel viewModel = (KioskIssueContentLoaderFragmentViewModel)
                KioskIssueContentLoaderFragmentViewModel_Factory.create(this::kiosk,
                        ContentBundleLoaderFactory.create(module, PurpleContentBundleLoaderFactory.create()),
                        () -> issueContentManager, () -> purpleContentProvider, () -> appComponent,
                        () -> (PresenterScope) null,   // the pager tracks, not the loader
                        IssueIdFactory.create(module), ContentIdFactory.create(module), ContentNameFactory.create(module)).get();
        return viewModel.getViewState()
                .filter(state -> !(state instanceof ContentLoaderViewState.Loading))
                .timeout(10, java.util.concurrent.TimeUnit.SECONDS)
                .blockingFirst();
    }

    @Test
    public void theKioskIssueLoaderShowsTheIssueWithItsBundleAndRemembersItAsReadLast() {
        AppComponent appComponent = new SharedPreferencesBookmarkStore(
                RuntimeEnvironment.getApplication().getSharedPreferences("reader", 0));

        ContentLoaderViewState.Content content =
                (ContentLoaderViewState.Content) loadThroughTheKioskIssueLoader(appComponent);

        assertEquals("news-3", content.getIssue().getId());
        assertEquals(3, content.getContentBundle().getIndex().getContents().size());
        assertEquals(issue().getUrl(), appComponent.getLastContentId().blockingGet().get());
    }

    @Test
    public void theKioskIssueLoaderRefusesAnIssueWhoseContentIsNotOnTheDevice() {
        issueContentManager.downloadIssue(issue()).blockingAwait();   // the Completable verb deletes
        AppComponent appComponent = new SharedPreferencesBookmarkStore(
                RuntimeEnvironment.getApplication().getSharedPreferences("reader", 0));

        ContentLoaderViewState.Error error =
                (ContentLoaderViewState.Error) loadThroughTheKioskIssueLoader(appComponent);

        assertTrue(error.getThrowable() instanceof KioskIssueContentLoaderFragmentViewModel.IssueNotDownloadedException);
        assertFalse(appComponent.getLastContentId().blockingGet().isPresent());
    }

    /** The channel article loader as the presenter component wires it; the store answers unpaid (no purchases). */
    private ContentLoaderViewState loadThroughTheChannelArticleLoader(boolean online) {
        ContentLoaderModule module = new ContentLoaderModule(issue().getUrl(), "News 3");
        PurpleContentProvider purpleContentProvider = PurpleContentProviderFactory.create(module, () -> issueContentManager).get();
        StoreManager unpaidStore = (StoreManager) Proxy.newProxyInstance(StoreManager.class.getClassLoader(),
                new Class<?>[]{StoreManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getPurchaseState")) {
                        return null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        ConnectivityMonitor connectivity = (ConnectivityMonitor) Proxy.newProxyInstance(ConnectivityMonitor.class.getClassLoader(),
                new Class<?>[]{ConnectivityMonitor.class}, (proxy, method, args) -> {
                    if (method.getName().equals("isConnected")) {
                        return online;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        ChannelArticleContentLoaderFragmentViewModel viewModel = (ChannelArticleContentLoaderFragmentViewModel)
                ChannelArticleContentLoaderFragmentViewModel_Factory.create(this::kiosk,
                        ContentBundleLoaderFactory.create(module, PurpleContentBundleLoaderFactory.create()),
                        () -> issueContentManager, () -> unpaidStore, () -> purpleContentProvider, () -> connectivity,
                        IssueIdFactory.create(module)).get();
        TestObserver<ContentLoaderViewState> states = viewModel.getViewState()
                .filter(state -> !(state instanceof ContentLoaderViewState.Loading))
                .take(1)
                .test();
        long end = System.currentTimeMillis() + 10000;
        while (states.valueCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return states.values().get(0);
    }

    @Test
    public void aChannelArticleNotOnTheDeviceIsDownloadedFromTheBackendAndOpened() {
        issueContentManager.downloadIssue(issue()).blockingAwait();   // the Completable verb deletes

        ContentLoaderViewState.Content content = (ContentLoaderViewState.Content) loadThroughTheChannelArticleLoader(true);

        assertEquals("news-3", content.getIssue().getId());
        assertEquals(3, content.getContentBundle().getIndex().getContents().size());
        assertEquals(IssueState.CURRENT, issueContentManager.getIssueState(issue()));
    }

    @Test
    public void aChannelArticleNotOnTheDeviceNeedsAConnection() {
        issueContentManager.downloadIssue(issue()).blockingAwait();

        ContentLoaderViewState.Error error = (ContentLoaderViewState.Error) loadThroughTheChannelArticleLoader(false);

        assertTrue(error.getThrowable() instanceof NoConnectionException);
        assertFalse(issueContentManager.isDownloaded(issue()));
    }

    @Test
    public void aPaidChannelArticleWithoutAPurchaseDoesNotOpen() {
        issue().setPaid(true);

        ContentLoaderViewState.Error error = (ContentLoaderViewState.Error) loadThroughTheChannelArticleLoader(true);

        assertTrue(error.getThrowable() instanceof ChannelArticleContentLoaderFragmentViewModel.ArticleNotPurchasedException);
    }

    /** The arguments the pager is opened with (IssuePagerFragment.newInstance), for the loaded issue. */
    private Bundle pagerArguments(ContentBundle bundle, boolean contentShareIconDisabled) {
        Bundle arguments = new Bundle();
        arguments.putString("ARG_ISSUE_ID", "news-3");
        arguments.putString("ARG_CONTENT_ID", issue().getUrl());
        arguments.putString("ARG_CONTENT_NAME", "News 3");
        arguments.putParcelable("ARG_CONTENT_BUNDLE", bundle);
        arguments.putInt("ARG_TOC_STYLE", 0);
        arguments.putBoolean("ARG_CONTENT_SHARE_ICON_DISABLED", contentShareIconDisabled);
        return arguments;
    }

    @Test
    public void thePagesOfTheLoadedIssueRunInTheEngineWithThePagersConfig() throws Exception {
        ContentLoaderViewState.Content content = (ContentLoaderViewState.Content) loadThroughTheKioskIssueLoader(
                new SharedPreferencesBookmarkStore(RuntimeEnvironment.getApplication().getSharedPreferences("reader", 0)));
        IssuePagerFragmentModule pagerModule = new IssuePagerFragmentModule(pagerArguments(content.getContentBundle(), false));
        PurpleContentProvider purpleContentProvider = PurpleContentProviderFactory.create(
                new ContentLoaderModule(issue().getUrl(), "News 3"), () -> issueContentManager).get();
        FileStore fileStore = (FileStore) ContentStorytellingEngineFactory.create(() -> purpleContentProvider).get();
        ScriptEngine scriptEngine = BaseConfigFactory.provideBaseConfig();
        Application application = RuntimeEnvironment.getApplication();
        // the pages hold no web view, so the "_tracking" interface never asks for the kiosk application
        EngineConfig config = (EngineConfig) StorytellingConfigFactory.create(pagerModule, () -> application,
                () -> fileStore, () -> scriptEngine, application::getResources, () -> null).get();

        assertSame(scriptEngine, config.getViewListenerAdapter());
        assertEquals(Integer.valueOf(R.raw.purple_event_propagation), config.getStartPage());
        assertTrue(config.getWebViews().keySet().containsAll(Arrays.asList("_issue", "_app", "_tracking", "_media")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // what a page's scripts read through the interfaces of its web views
        WebView webView = new WebView(activity);
        IssueHandler issueInterface = (IssueHandler) config.getWebViews().get("_issue").get(webView);
        assertEquals("p3", new JSONArray(issueInterface.getPages()).getJSONObject(2).getString("alias"));
        AppJavaScriptInterface appInterface = (AppJavaScriptInterface) config.getWebViews().get("_app").get(webView);
        assertEquals(application.getString(R.string.app_id), appInterface.getAppId());

        StorytellingEngine engine = StorytellingEngineManager.getInstance(activity).getOrCreateEngine(config);
        engine.load(content.getContentBundle().getIndex().findContentByPageIndex(1).getTargetUrl());
        activity.setContentView(engine.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PageHarness.await("page two to load", engine::isReady);
        assertTrue(engine.getCurrentStage().getSceneControllers().containsKey("scene2"));

        scriptEngine.attach(engine);   // as the pager does for the page in front
        assertSame(engine, scriptEngine.getAttachedEngine());
        engine.destroy();
        assertNull(scriptEngine.getAttachedEngine());
    }

    @Test
    public void thePagersToolbarFollowsTheAppsSettingsUnlessTheIssueTurnsTheShareIconOff() {
        Application application = RuntimeEnvironment.getApplication();
        ContentBundle bundle = new ContentBundle();

        IssuePagerConfiguration configuration = (IssuePagerConfiguration) PresenterParamsFactory.create(
                new IssuePagerFragmentModule(pagerArguments(bundle, false)), () -> application).get();
        IssuePagerConfiguration withoutShareIcon = (IssuePagerConfiguration) PresenterParamsFactory.create(
                new IssuePagerFragmentModule(pagerArguments(bundle, true)), () -> application).get();

        assertEquals("news-3", configuration.getIssueId());
        assertSame(bundle, configuration.getContentBundle());
        assertEquals(application.getResources().getBoolean(R.bool.presenter_bookmarks_enabled), configuration.isBookmarkEnabled());
        assertTrue(configuration.isTocEnabled());
        assertTrue(configuration.isContentShareIconEnabled());
        assertFalse(withoutShareIcon.isContentShareIconEnabled());
    }
}
