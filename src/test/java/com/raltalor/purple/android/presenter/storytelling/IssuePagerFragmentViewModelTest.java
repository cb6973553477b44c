package com.raltalor.purple.android.presenter.storytelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.graphics.Bitmap;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkAction;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkState;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.UiNotificiation;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.ViewState;
import com.raltalor.purple.storytellingengine.android.StorytellingState;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Maybe;
import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The issue pager's view model over the app's real bookmark storage.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuePagerFragmentViewModelTest {

    private BookmarkDatabase database;
    private BookmarkManagerImpl bookmarkManager;
    private Issue issue;
    private Content page2;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        database = Room.inMemoryDatabaseBuilder(context, BookmarkDatabase.class).allowMainThreadQueries().build();
        TrackingManager tracking = (TrackingManager) Proxy.newProxyInstance(TrackingManager.class.getClassLoader(),
                new Class<?>[]{TrackingManager.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        bookmarkManager = new BookmarkManagerImpl(context, database, tracking);
        issue = new Issue();
        issue.setId("news-3");
        page2 = new Content();
        page2.setId("page2");
        page2.setAlias("p2");
        page2.setPageIndex(1);
        page2.setPageLabel("2");
        page2.setTitles(Collections.singletonMap(null, "Editorial"));
    }

    private static IssuePagerConfiguration configuration(boolean bookmarksOn, boolean locked) {
        return new IssuePagerConfiguration("news-3", "news/news-3", "News 3", null, bookmarksOn, true, true, true, true, true,
                false, TocStyle.LARGE, true, locked, false);
    }

    private KioskManager kiosk() {
        return (KioskManager) Proxy.newProxyInstance(KioskManager.class.getClassLoader(), new Class<?>[]{KioskManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getIssueDetails")) {
                        return "news-3".equals(args[0]) ? Maybe.<Publication>just(issue) : Maybe.<Publication>empty();
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    private IssuePagerFragmentViewModel viewModel(IssuePagerConfiguration configuration) {
        return new IssuePagerFragmentViewModel(configuration, PresenterMode.ISSUES, kiosk(), bookmarkManager);
    }

    private static StorytellingState onPage(int pageIndex) {
        StorytellingState state = new StorytellingState();
        state.putLong("STATE_CURRENT_PAGE", pageIndex);
        return state;
    }

    private static UiNotificiation toggle(IssuePagerFragmentViewModel viewModel, Content content, BookmarkAction action) {
        TestObserver<UiNotificiation> notifications = viewModel.getNotifications().test();
        viewModel.toggleBookmark(new Issue(), content, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), action, onPage(content.getPageIndex()));
        notifications.awaitCount(1, TestObserver.TestWaitStrategy.SLEEP_10MS, 2000);
        return notifications.values().isEmpty() ? null : notifications.values().get(0);
    }

    private static List<Bookmark> bookmarksOf(IssuePagerFragmentViewModel viewModel, Content content) {
        BookmarkState state = viewModel.getBookmarkState(content).blockingFirst();
        return ((BookmarkState.Enabled) state).getBookmarks();
    }

    @Test
    public void theIssueComesWithTheTocConfigurationOfItsPublication() throws Exception {
        TestObserver<ViewState> states = viewModel(configuration(true, false)).getViewState().test();
        states.awaitCount(2, TestObserver.TestWaitStrategy.SLEEP_10MS, 5000);

        assertSame(ViewState.Loading.INSTANCE, states.values().get(0));
        ViewState.Content content = (ViewState.Content) states.values().get(1);
        assertSame(issue, content.getIssue());
        assertEquals(TocStyle.LARGE, content.getTocConfig().getTocStyle());
        assertTrue(content.getTocConfig().isShowPageNumber());
    }

    @Test
    public void anIssueTheKioskDoesNotKnowEndsInTheErrorState() {
        IssuePagerConfiguration unknown = new IssuePagerConfiguration("news-9", "news/news-9", "News 9", null, true, true, true, true,
                true, true, false, TocStyle.SMALL, false, false, false);
        TestObserver<ViewState> states = viewModel(unknown).getViewState().test();
        states.awaitCount(2, TestObserver.TestWaitStrategy.SLEEP_10MS, 5000);

        assertTrue(((ViewState.Error) states.values().get(1)).getThrowable() instanceof NoSuchElementException);
    }

    @Test
    public void togglingBookmarksThePageWithItsReadingStateAndTogglingAgainRemovesIt() throws Exception {
        IssuePagerFragmentViewModel viewModel = viewModel(configuration(true, false));
        assertTrue(bookmarksOf(viewModel, page2).isEmpty());

        assertEquals(UiNotificiation.BookmarkAdded, toggle(viewModel, page2, BookmarkAction.TOGGLE));
        List<Bookmark> bookmarks = bookmarksOf(viewModel, page2);
        assertEquals(1, bookmarks.size());
        Bookmark bookmark = bookmarks.get(0);
        assertEquals("news/news-3", bookmark.getContentId());
        assertEquals("News 3", bookmark.getContentName());
        assertEquals("page2", bookmark.getPageId());
        assertEquals("Editorial", bookmark.getTitle());
        assertEquals(1L, StorytellingState.deserialize(bookmark.getState()).getLong("STATE_CURRENT_PAGE", -1L));
        assertTrue(new java.io.File(bookmark.getThumbnailPath()).isFile());

        assertEquals(UiNotificiation.BookmarkDeleted, toggle(viewModel, page2, BookmarkAction.TOGGLE));
        assertTrue(bookmarksOf(viewModel, page2).isEmpty());
    }

    @Test
    public void addOnceAndRemoveOnlyChangeWhatIsNotAlreadySo() {
        IssuePagerFragmentViewModel viewModel = viewModel(configuration(true, false));

        assertEquals(null, toggle(viewModel, page2, BookmarkAction.REMOVE));
        assertEquals(UiNotificiation.BookmarkAdded, toggle(viewModel, page2, BookmarkAction.ADD_ONCE));
        assertEquals(null, toggle(viewModel, page2, BookmarkAction.ADD_ONCE));
        assertEquals(UiNotificiation.BookmarkAdded, toggle(viewModel, page2, BookmarkAction.ADD_ALWAYS));
        assertEquals(2, bookmarksOf(viewModel, page2).size());
        assertEquals(UiNotificiation.BookmarkDeleted, toggle(viewModel, page2, BookmarkAction.REMOVE));
        assertTrue(bookmarksOf(viewModel, page2).isEmpty());
    }

    @Test
    public void bookmarksAreHiddenWhenSwitchedOffOrInAPreview() {
        assertSame(BookmarkState.Hidden.INSTANCE, viewModel(configuration(false, false)).getBookmarkState(page2).blockingFirst());
        assertSame(BookmarkState.Hidden.INSTANCE, viewModel(configuration(true, true)).getBookmarkState(page2).blockingFirst());
    }
}
