package com.raltalor.purple.android.app.purple.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModel;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.DefaultActionUrlHandler;
import com.raltalor.purple.android.app.purple.DefaultActionUrlManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.onboarding.FeaturesTestApp;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.backend.KioskBackendServer;

import io.reactivex.Maybe;

import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Opening a bookmark: the kiosk shows the bookmark list (the app's {@code purple://app/bookmarks/open}), and a tap on
 * a bookmark opens its issue in the reader, starting at the bookmark's page (the pager's {@code ARG_INITIAL_PAGE};
 * the reader's start at that page is StorytellingPresenterTest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeaturesTestApp.class)
public class OpenBookmarkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;
    private BookmarkDatabase database;

    @After
    public void tearDown() {
        server.stop();
        database.close();
    }

    @Test
    public void aTapOnABookmarkOpensTheReaderAtItsPage() throws Exception {
        server = new KioskBackendServer(folder.getRoot()).start();
        FeaturesTestApp app = (FeaturesTestApp) RuntimeEnvironment.getApplication();
        app.connect(server);
        database = Room.inMemoryDatabaseBuilder(app, BookmarkDatabase.class).allowMainThreadQueries().build();
        BookmarkManagerImpl bookmarks = new BookmarkManagerImpl(app, database, KioskTestSupport.stub(TrackingManager.class));
        Bookmark bookmark = bookmarks.newBookmark();
        bookmark.setContentId("news/news-3");
        bookmark.setContentName("News 3");
        bookmark.setPageNumber(2);
        bookmarks.saveThumbnail(bookmark, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        app.actionUrls = new DefaultActionUrlManager(app);
        new DefaultActionUrlHandler(app, app.actionUrls, app.config, null, null);
        KioskManager kiosk = KioskTestSupport.proxy(KioskManager.class, (proxy, method, args) -> Maybe.empty());
        Provider<ViewModel> viewModel = () -> new BookmarksViewModel(bookmarks, kiosk);
        app.inject = target -> {
            if (target instanceof BookmarksFragment) {
                BookmarksFragment list = (BookmarksFragment) target;
                list.trackingManager = KioskTestSupport.stub(TrackingManager.class);
                list.viewModelFactory = new ViewModelFactory(
                        Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(BookmarksViewModel.class, viewModel));
                list.appMenuManager = KioskTestSupport.stub(AppMenuManager.class);
                list.configurationManager = KioskTestSupport.stub(ConfigurationManager.class);
            }
            return target instanceof BookmarksFragment;
        };

        PurpleKioskActivity activity = Robolectric.buildActivity(PurpleKioskActivity.class).setup().get();
        activity.performUrlAction("purple://app/bookmarks/open");
        ScreensTestApp.waitFor(() -> activity.findViewById(R.id.recycler_bookmarks) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_bookmarks)).getChildCount() == 1);
        ((RecyclerView) activity.findViewById(R.id.recycler_bookmarks)).getChildAt(0).performClick();
        ScreensTestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the reader did not open", reader);
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(List.of("news/news-3"), reader.getStringArrayListExtra(PurplePresenterActivity.EXTRA_CONTENT_IDS));
        assertEquals("news/news-3", reader.getStringExtra(PurplePresenterActivity.EXTRA_SELECTED_CONTENT_ID));
        assertEquals(2, reader.getBundleExtra("EXTRA_CONTENT_ARGS").getInt("ARG_INITIAL_PAGE", -1));
    }
}
