package com.raltalor.purple.android.presenter.storytelling;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.purple.presenter.PresenterManagerImpl;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueCleanupManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.presenter.LicensesPresenter;
import com.raltalor.purple.android.presenter.PresenterDependencies;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentPresenter;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskIssueContentLoaderFragment;

import com.raltalor.purple.storytellingengine.android.widget.action.FlagAction;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Opening a kiosk issue in the reader activity through the storytelling presenter the templates register: the
 * presenter's screen finds the issue, its loader loads the issue downloaded from the backend stand-in (see
 * {@link ContentLoadingTest}) and opens the page pager with it, or shows why it can't.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class StorytellingPresenterTest {

    private final ContentLoadingTest downloaded = new ContentLoadingTest();
    private final List<String> cleanupCalls = new ArrayList<>();
    private ScreensTestApp app;

    /** The kiosk as the reader sees it: the catalog's issue, downloaded into the issue content. */
    private class Kiosk extends KioskApplication {
        Kiosk(Application application) {
            super(application);
            setAppProvider(() -> new SharedPreferencesBookmarkStore(application.getSharedPreferences("reader", 0)));
        }

        @Override public com.raltalor.purple.android.kiosk.entitlement.EntitlementManager getEntitlementManager() { return null; }
        @Override public StoreManager getStore() { return stub(StoreManager.class); }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return null; }
        @Override public KioskManager getKioskManager() { return downloaded.kiosk(); }
        @Override public IssueStorage getStorage() { return downloaded.issueContentManager; }
        @Override public String getAppId() { return "presenter-test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
        @Override public void initKiosk() { }

        /** The automatic deletion of old issues, which must keep the issue open in the reader. */
        @Override
        public DownloadState getKioskSettings() {
            return (DownloadState) Proxy.newProxyInstance(IssueCleanupManager.class.getClassLoader(), new Class<?>[]{IssueCleanupManager.class},
                    (proxy, method, args) -> {
                        cleanupCalls.add(method.getName() + " " + args[0]);
                        return null;
                    });
        }
    }

    @Before
    public void setUp() throws Exception {
        downloaded.folder.create();
        downloaded.downloadAnIssueOfThreePages();
        app = (ScreensTestApp) RuntimeEnvironment.getApplication();
        app.connect(downloaded.server);
        app.presenterManager = new PresenterManagerImpl(app, app.config);
        app.presenterDependencies = new PresenterDependencies(stub(MenuManager.class), stub(ActionUrlManager.class), app.config,
                new PresenterScope(stub(TrackingManager.class)), noBookmarks(), app.presenterManager, new Kiosk(app), stub(MetadataManager.class));
    }

    /** No bookmarks: the pager's bookmark state waits on them. */
    private static BookmarkManager noBookmarks() {
        BookmarkManager defaults = stub(BookmarkManager.class);
        return (BookmarkManager) Proxy.newProxyInstance(BookmarkManager.class.getClassLoader(), new Class<?>[]{BookmarkManager.class},
                (proxy, method, args) -> method.getReturnType() == Flowable.class ? Flowable.never() : method.invoke(defaults, args));
    }

    @After
    public void tearDown() {
        downloaded.tearDown();
        downloaded.folder.delete();
    }

    private PurplePresenterActivity open(Bundle arguments) {
        String contentId = downloaded.issue().getUrl();
        return Robolectric.buildActivity(PurplePresenterActivity.class, PurplePresenterActivity.createIntent(app,
                Collections.singletonList(contentId), contentId, arguments, TransitionType.FADE)).setup().get();
    }

    private static Fragment loader(PurplePresenterActivity reader) {
        Fragment presenter = reader.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(presenter), presenter instanceof MultiIssueContentPresenterFragment);
        List<Fragment> loaders = presenter.getChildFragmentManager().getFragments();
        return loaders.isEmpty() ? null : loaders.get(0);
    }

    /** The page pager the loader opened, once it did. */
    private static Fragment pager(PurplePresenterActivity reader) {
        ScreensTestApp.waitFor(() -> loader(reader) != null
                && loader(reader).getChildFragmentManager().findFragmentByTag(BaseContentLoaderFragment.TAG_ISSUE_PAGER) != null);
        Fragment pager = loader(reader).getChildFragmentManager().findFragmentByTag(BaseContentLoaderFragment.TAG_ISSUE_PAGER);
        assertTrue(String.valueOf(pager), pager instanceof IssuePagerFragment);
        return pager;
    }

    @Test
    public void aDownloadedIssueOpensInThePagerAtTheRequestedPage() {
        PurplePresenterActivity reader = open(IssueUtils.createIssueBundle(downloaded.issue(), 1));
        Bundle arguments = pager(reader).getArguments();

        assertTrue(loader(reader) instanceof KioskIssueContentLoaderFragment);
        assertEquals("news-3", arguments.getString("ARG_ISSUE_ID"));
        assertEquals(3, ((ContentBundle) arguments.getParcelable("ARG_CONTENT_BUNDLE")).getIndex().getContents().size());
        assertEquals(1, arguments.getInt("ARG_INITIAL_PAGE"));
        assertFalse(arguments.getBoolean("ARG_DISABLE_TOC_BUTTON"));
        assertEquals(Collections.singletonList("onIssueOpen news-3"), cleanupCalls);
    }

    @Test
    public void aPagesWebLinkOpensInTheInAppBrowser() {
        PurplePresenterActivity reader = open(IssueUtils.createIssueBundle(downloaded.issue(), 0));
        IssuePagerPagesAdapter pages = (IssuePagerPagesAdapter) ((ViewPager) pager(reader).getView()
                .findViewById(R.id.pager_storytelling_pages)).getAdapter();
        ScreensTestApp.waitFor(() -> pages.getPair() != null);
        FlagAction link = new FlagAction();
        link.setLabel("https://example.org/story");

        pages.getPair().first.onActionEvent(link);

        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/story", browser.getStringExtra("EXTRA_URL"));
    }

    @Test
    public void anIssueNotOnTheDeviceShowsTheError() {
        downloaded.issueContentManager.downloadIssue(downloaded.issue()).blockingAwait();   // the Completable verb deletes
        PurplePresenterActivity reader = open(IssueUtils.createIssueBundle(downloaded.issue(), null));
        String message = app.getString(R.string.content_loader_not_downloaded);
        ScreensTestApp.waitFor(() -> ScreensTestApp.texts(reader).contains(message));

        assertTrue(ScreensTestApp.texts(reader).toString(), ScreensTestApp.texts(reader).contains(message));
        assertTrue(loader(reader).getChildFragmentManager().getFragments().isEmpty());
        assertTrue(cleanupCalls.isEmpty());
    }

    @Test
    public void aChannelArticleOpensThroughTheChannelPresenterWithoutTableOfContents() {
        Property2 channel = new Property2();
        channel.setName("channel");
        channel.setValue("true");
        downloaded.issue().getEdition().setProperties(Collections.singletonList(channel));
        PurplePresenterActivity reader = open(IssueUtils.createChannelBundle(downloaded.issue(), null, null));
        Bundle arguments = pager(reader).getArguments();

        assertTrue(loader(reader) instanceof ChannelArticleContentLoaderFragment);
        assertEquals("news-3", arguments.getString("ARG_ISSUE_ID"));
        assertTrue(arguments.getBoolean("ARG_DISABLE_TOC_BUTTON"));
        assertFalse(arguments.containsKey("ARG_INITIAL_PAGE"));
    }

    @Test
    public void thePresentersTellTheirVersionsAndNotices() {
        LicensesPresenter kiosk = app.presenterManager.getPresenter("KioskContentPresenter");
        LicensesPresenter channels = app.presenterManager.getPresenter("ChannelContentPresenter");

        assertTrue(kiosk instanceof KioskContentPresenter);
        assertEquals(MultiIssueContentPresenterFragment.class, channels.getPresenterClass());
        assertEquals("3.17.0 (release)", kiosk.getVersionInfo().get("Engine (Storytelling)"));
        assertEquals("3.17.0 (release)", kiosk.getVersionInfo().get("Presenter (Kiosk)"));
        assertEquals("3.17.0 (release)", channels.getVersionInfo().get("Presenter (Channels)"));
        assertFalse(channels.getVersionInfo().containsKey("Presenter (Kiosk)"));
        int expected = LicensesPresenter.loadNotices(app.getResources(), R.raw.licenses_presenter_base).size()
                + LicensesPresenter.loadNotices(app.getResources(), R.raw.licenses_storytelling_engine).size()
                + LicensesPresenter.loadNotices(app.getResources(), R.raw.licenses_app_purple).size();
        assertEquals(expected, kiosk.getNotices().size());
        assertTrue(expected > 3);
    }
}
