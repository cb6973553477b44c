package com.raltalor.purple.android.presenter.storytelling;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.kioskComponent;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.DefaultActionUrlManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.presenter.AppComponent;
import com.raltalor.purple.android.presenter.PresenterDependencies;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.config.AppConfiguration;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.MultiPageShareDialogFragment;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.ShareFragmentMembersInjector;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;
import com.raltalor.purple.android.presenter.storytelling.toc.TocPopupWindow;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction;

import java.lang.reflect.Proxy;
import java.util.Collections;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reading an issue: the issue of three pages that {@link ContentLoadingTest} downloads through the kiosk from the
 * backend stand-in opens in the pager under a content loader, one page fragment a page, each page in its own engine.
 * The pager is wired as the presenter component wires it, from the loader's component.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuePagerFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ContentLoadingTest reader = new ContentLoadingTest();
    private PurpleContentProvider contentProvider;
    private ContentBundle bundle;
    private FragmentActivity activity;
    private ActivityController<FragmentActivity> controller;
    private IssuePagerFragment pager;
    /** The kiosk context whose app keeps the soft bookmarks, as the app's module makes them. */
    private final PurpleKioskContext kioskContext = new PurpleKioskContext(RuntimeEnvironment.getApplication(), kioskComponent(k -> { }));

    @Before
    public void downloadTheIssue() throws Exception {
        reader.folder = folder;
        reader.downloadAnIssueOfThreePages();
        contentProvider = PurpleContentProviderFactory.create(new ContentLoaderModule(reader.issue().getUrl(), "News 3"),
                () -> reader.issueContentManager).get();
        bundle = BundleLoader.load(contentProvider).blockingFirst();
    }

    @After
    public void tearDown() {
        reader.tearDown();
    }

    /** Opens the issue in the pager, under a loader whose component builds the pager's, at the page of that index. */
    private void open(int initialPage, boolean forceContentSharing) {
        Issue issue = reader.issue();
        pager = IssuePagerFragment.Companion.newInstance(issue, bundle, false, TocStyle.SMALL, true, forceContentSharing,
                false, initialPage, null);
        controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        TestLoader loader = new TestLoader();
        loader.component = new TestLoaderComponent(issue);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, loader).commitNow();
        loader.getChildFragmentManager().beginTransaction().add(TestLoader.CONTAINER, pager).commitNow();
        idleUntil(() -> pagerView().getAdapter() != null && pagerView().getAdapter().getCount() == 3
                && pagerView().getVisibility() == View.VISIBLE && currentPage() != null);
    }

    private ViewPager pagerView() {
        return pager.getView().findViewById(R.id.pager_storytelling_pages);
    }

    private StorytellingContentFragment currentPage() {
        IssuePagerPagesAdapter adapter = (IssuePagerPagesAdapter) pagerView().getAdapter();
        return adapter.getPair() == null ? null : adapter.getPair().first;
    }

    /** Waits until the page of the alias is in front and its engine has loaded it (ready, or running once shown). */
    private void awaitPage(String alias) {
        try {
            idleUntil(() -> currentPage() != null && alias.equals(currentPage().getContent().getAlias())
                    && currentPage().getEngine() != null && currentPage().getEngine().getCurrentStage() != null);
        } catch (AssertionError e) {
            StorytellingContentFragment page = currentPage();
            throw new AssertionError("page " + (page == null ? null : page.getContent().getAlias() + " engine " + page.getEngine()
                    + (page.getEngine() == null ? "" : " ready " + page.getEngine().isReady() + " running " + page.getEngine().isRunning()
                    + " stage " + page.getEngine().getCurrentStage())) + " item " + pagerView().getCurrentItem(), e);
        }
    }

    @Test
    public void theIssueOpensAtTheRequestedPageAndPagesOnWithOneEngineAPage() {
        open(1, false);
        awaitPage("p2");
        StorytellingContentFragment second = currentPage();
        assertEquals(1, pagerView().getCurrentItem());
        assertTrue(second.getEngine().getCurrentStage().getSceneControllers().containsKey("scene2"));

        pagerView().setCurrentItem(0);   // a swipe back
        awaitPage("p1");
        assertTrue(currentPage() != second);
        assertTrue(currentPage().getEngine().getCurrentStage().getSceneControllers().containsKey("scene1"));
    }

    @Test
    public void leavingTheIssueKeepsItsPageAsSoftBookmarkAndTheNextOpeningStartsThere() {
        kioskContext.setAppProvider(() -> new SharedPreferencesBookmarkStore(
                RuntimeEnvironment.getApplication().getSharedPreferences("softbookmarks", 0)));
        open(2, false);
        awaitPage("p3");
        controller.pause().stop().destroy();

        open(-1, false);
        awaitPage("p3");
    }

    @Test
    public void theTableOfContentsListsThePagesAndATapOpensOne() {
        open(0, false);
        awaitPage("p1");

        pager.onOptionsItemSelected(new RoboMenuItem(R.id.menu_open_toc));
        TocPopupWindow toc = (TocPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(toc);
        RecyclerView list = toc.getContentView().findViewById(R.id.list_toc);
        assertEquals(3, list.getAdapter().getItemCount());
        toc.onPageSelected(2);   // what a tap on the third entry does

        awaitPage("p3");
        assertEquals(2, pagerView().getCurrentItem());
    }

    @Test
    public void sharingPicksPagesAndSharesTheTextsOfThePickedOnes() {
        reader.issue().setPaid(true);   // a paid issue offers its pages to pick
        open(0, true);
        awaitPage("p1");

        pager.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        idleUntil(() -> pager.getChildFragmentManager().findFragmentByTag(MultiPageShareDialogFragment.TAG) != null);
        MultiPageShareDialogFragment dialog = (MultiPageShareDialogFragment)
                pager.getChildFragmentManager().findFragmentByTag(MultiPageShareDialogFragment.TAG);
        idleUntil(() -> dialog.getView() != null);
        assertEquals(3, dialog.getPages().size());
        assertTrue(dialog.getPages().get(0).isSelected());   // the page in front
        RecyclerView pages = dialog.getView().findViewById(R.id.list_pages);
        pages.measure(0, 0);
        pages.layout(0, 0, 1000, 1000);
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();   // picks page two
        dialog.getView().findViewById(R.id.btn_share).performClick();

        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = (share != null ? share : chooser).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("purple://kiosk/issue/news-3/page/p1/open"));
        assertTrue(text, text.contains("purple://kiosk/issue/news-3/page/p2/open"));
        assertTrue(text, !text.contains("/page/p3/"));
    }

    @Test
    public void aPagesActionUrlJumpsToThePageItNames() {
        open(0, false);
        awaitPage("p1");

        ValueAction actionUrl = new ValueAction();
        actionUrl.setValue("purple://content/page/alias/p3/open");
        currentPage().onActionEvent(actionUrl);

        awaitPage("p3");
        assertEquals(2, pagerView().getCurrentItem());
    }

    @Test
    public void aPagesExternalLinkOpensInAnotherApp() {
        open(0, false);
        awaitPage("p1");
        STOpenWebUrlAction link = new STOpenWebUrlAction();
        link.setUrl("https://example.org/story");
        link.setTarget(STOpenWebUrlAction.Target.EXTERNAL);

        currentPage().onActionEvent(link);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/story", intent.getDataString());
    }

    /** The content loader the pager sits in; its component is the one the presenter component would build. */
    public static class TestLoader extends BaseContentLoaderFragment {
        static final int CONTAINER = 0x7f0f1001;
        TestLoaderComponent component;

        @Override
        protected void performInjection(android.content.Context context) {
        }

        @Override
        public ContentLoaderComponent getContentLoaderComponent() {
            return component;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout view = new FrameLayout(inflater.getContext());
            view.setId(CONTAINER);
            return view;
        }

        @Override
        protected void inject(ContentLoaderComponent component) {
        }

        @Override
        protected Observable<ContentLoaderViewState> getViewState() {
            return Observable.never();
        }

        @Override
        protected void retry() {
        }

        @Override
        protected boolean isTocMenuButtonDisabled() {
            return false;
        }
    }

    /** The loader's component: builds the pager's component from the pager's module, with the real factories. */
    private class TestLoaderComponent implements ContentLoaderComponent {
        private final Issue issue;

        TestLoaderComponent(Issue issue) {
            this.issue = issue;
        }

        @Override
        public void inject(ChannelArticleContentLoaderFragment fragment) {
        }

        @Override
        public void inject(KioskIssueContentLoaderFragment fragment) {
        }

        @Override
        public IssuePagerFragmentComponent.Builder getIssuePagerBuilder() {
            return new IssuePagerFragmentComponent.Builder() {
                private IssuePagerFragmentModule module;

                @Override
                public IssuePagerFragmentComponent.Builder issuePagerModule(IssuePagerFragmentModule module) {
                    this.module = module;
                    return this;
                }

                @Override
                public IssuePagerFragmentComponent build() {
                    return new PagerComponent(module, issue);
                }
            };
        }
    }

    private class PagerComponent implements IssuePagerFragmentComponent {
        private final Application application = RuntimeEnvironment.getApplication();
        private final IssuePagerConfiguration configuration;
        private final ScriptEngine scriptEngine = BaseConfigFactory.provideBaseConfig();
        private final FileStore fileStore = (FileStore) ContentStorytellingEngineFactory.create(() -> contentProvider).get();
        private final EngineConfig engineConfig;
        private final KioskManager kiosk;
        private final SharingManager sharingManager;

        PagerComponent(IssuePagerFragmentModule module, Issue issue) {
            configuration = (IssuePagerConfiguration) PresenterParamsFactory.create(module, () -> application).get();
            engineConfig = (EngineConfig) StorytellingConfigFactory.create(module, () -> application, () -> fileStore,
                    () -> scriptEngine, application::getResources, () -> null).get();
            kiosk = (KioskManager) Proxy.newProxyInstance(KioskManager.class.getClassLoader(), new Class<?>[]{KioskManager.class},
                    (proxy, method, args) -> method.getName().equals("getIssueDetails") ? Maybe.just(issue) : null);
            sharingManager = new SharingManager(stub(ConfigurationManager.class), kiosk);
        }

        @Override
        public EngineConfig getStorytellingConfig() {
            return engineConfig;
        }

        @Override
        public MetadataManager getMetadataManager() {
            return stub(MetadataManager.class);
        }

        @Override
        public void inject(IssuePagerFragment fragment) {
            BookmarkManager bookmarks = (BookmarkManager) Proxy.newProxyInstance(BookmarkManager.class.getClassLoader(),
                    new Class<?>[]{BookmarkManager.class}, (proxy, method, args) ->
                            method.getName().equals("searchBookmarksPage") ? Flowable.just(Collections.emptyList()) : null);
            ActionUrlManager actionUrls = new DefaultActionUrlManager(application);
            PresenterScope trackingService = new PresenterScope(stub(TrackingManager.class));
            AppComponent presenterContext = new PresenterDependencies(stub(MenuManager.class), actionUrls, stub(AppConfiguration.class),
                    trackingService, bookmarks, stub(PresenterManager.class), kioskContext, stub(MetadataManager.class));
            IssuePagerFragment_MembersInjector.injectScriptEngine(fragment, scriptEngine);
            IssuePagerFragment_MembersInjector.injectFragmentFactory(fragment, new PurpleFragmentFactory());
            IssuePagerFragment_MembersInjector.injectPresenterManager(fragment, presenterContext);
            IssuePagerFragment_MembersInjector.injectFileStore(fragment, fileStore);
            IssuePagerFragment_MembersInjector.injectPurpleContentProvider(fragment, contentProvider);
            IssuePagerFragment_MembersInjector.injectPresenterScope(fragment, trackingService);
            IssuePagerFragment_MembersInjector.injectIssuePagerConfiguration(fragment, configuration);
            IssuePagerFragment_MembersInjector.injectPresenterMode(fragment, PresenterMode.ISSUES);
            IssuePagerFragment_MembersInjector.injectViewModelFactory(fragment, new GenericViewModelFactory<>(
                    IssuePagerFragmentViewModelFactory.create(() -> configuration, () -> PresenterMode.ISSUES, () -> kiosk, () -> bookmarks)));
            IssuePagerFragment_MembersInjector.injectActionUrlManager(fragment, actionUrls);
            IssuePagerFragment_MembersInjector.injectMultiPageShareManager(fragment, sharingManager);
            IssuePagerFragment_MembersInjector.injectStoreManager(fragment, stub(StoreManager.class));
        }

        @Override
        public void inject(MultiPageShareDialogFragment fragment) {
            ShareFragmentMembersInjector.injectPresenter(fragment, configuration);
            ShareFragmentMembersInjector.injectSharingManager(fragment, sharingManager);
            ShareFragmentMembersInjector.injectContentProvider(fragment, contentProvider);
        }
    }
}
