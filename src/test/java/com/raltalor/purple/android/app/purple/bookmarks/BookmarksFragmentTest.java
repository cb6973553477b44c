package com.raltalor.purple.android.app.purple.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModel;
import android.arch.persistence.room.Room;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.FragmentComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;

import io.reactivex.Maybe;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.inject.Provider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The bookmark list over the real bookmark storage: it lists, deletes one and deletes all through its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

    private static BookmarkDatabase database;
    private static BookmarkManagerImpl manager;
    private static final List<Object> tracked = new ArrayList<>();
    private static final List<String> activeMenuEntries = new ArrayList<>();

    /** The app's screen as the activity component injects it. */
    public static class HostActivity extends AppCompatActivity implements FragmentComponent {
        private final PurpleActivityComponent component = new PurpleActivityComponent() {
            @Override
            public void inject(BookmarksFragment target) {
                target.trackingManager = tracking();
                target.viewModelFactory = viewModelFactory();
                target.appMenuManager = menu();
                ConfigurationManager config = proxy(ConfigurationManager.class, (name, args) -> null);
                target.configurationManager = config;
                target.sharingManager = new SharingManager(config, kiosk());
            }

            @Override
            public void inject(DeleteBookmarkDialogFragment target) {
                target.bookmarkManager = manager;
            }

            @Override
            public void inject(DeleteAllBookmarksDialogFragment target) {
                target.bookmarkManager = manager;
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleActivityComponent getFragmentInjector() {
            return component;
        }
    }

    interface Answer {
        Object answer(String name, Object[] args);
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> answer.answer(method.getName(), args));
    }

    static TrackingManager tracking() {
        return proxy(TrackingManager.class, (name, args) -> {
            if (name.startsWith("track") && args != null) {
                tracked.add(args[0]);
            }
            return name.startsWith("is") ? Boolean.TRUE : name.equals("getTrackers") ? new ArrayList<>() : null;
        });
    }

    static AppMenuManager menu() {
        return proxy(AppMenuManager.class, (name, args) -> {
            if (name.equals("setActiveMenuEntry")) {
                activeMenuEntries.add((String) args[0]);
            }
            return null;
        });
    }

    static KioskManager kiosk() {
        return proxy(KioskManager.class, (name, args) -> name.equals("observeIssue") ? Maybe.empty() : null);
    }

    static ViewModelFactory viewModelFactory() {
        Map<Class<? extends ViewModel>, Provider<ViewModel>> providers = new HashMap<>();
        BookmarksViewModelFactory factory = BookmarksViewModelFactory.create(() -> manager, BookmarksFragmentTest::kiosk);
        providers.put(BookmarksViewModel.class, factory::get);
        return new ViewModelFactory(providers);
    }

    @Before
    public void setUp() {
        tracked.clear();
        activeMenuEntries.clear();
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BookmarkDatabase.class)
                .allowMainThreadQueries().build();
        manager = new BookmarkManagerImpl(RuntimeEnvironment.getApplication(), database, tracking());
    }

    @After
    public void tearDown() {
        database.close();
    }

    private static void save(String contentId, String contentName, int page) {
        Bookmark bookmark = manager.newBookmark();
        bookmark.setContentId(contentId);
        bookmark.setContentName(contentName);
        bookmark.setPageNumber(page);
        bookmark.setPageLabel(String.valueOf(page + 1));
        bookmark.setPresenter("storytelling");
        manager.saveThumbnail(bookmark, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static BookmarksFragment show(HostActivity activity) {
        BookmarksFragment fragment = BookmarksFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static RecyclerView list(BookmarksFragment fragment) {
        return fragment.getView().findViewById(AppResources.ViewIds.recycler_bookmarks);
    }

    private static AlertDialog dialog(BookmarksFragment fragment, String tag) {
        android.support.v4.app.DialogFragment dialogFragment =
                (android.support.v4.app.DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialogFragment);
        return (AlertDialog) dialogFragment.getDialog();
    }

    @Test
    public void listsTheStoredBookmarksAndDeletesOneThroughItsDialog() throws Exception {
        save("issue-1", "Spring issue", 2);
        save("issue-2", "Summer issue", 0);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BookmarksFragment fragment = show(activity);
        RecyclerView list = list(fragment);

        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(View.GONE, fragment.getView().findViewById(AppResources.ViewIds.group_no_bookmarks).getVisibility());
        List<String> issues = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            issues.add(((TextView) list.getChildAt(i).findViewById(AppResources.ViewIds.text_bookmark_issue)).getText().toString());
        }
        assertTrue(issues.contains("Spring issue"));
        assertTrue(issues.contains("Summer issue"));
        assertEquals(List.of("purple://app/bookmarks/open"), activeMenuEntries);
        assertTrue(tracked.stream().anyMatch(e -> e instanceof com.raltalor.purple.android.app.purple.tracking.view.bookmarks.BookmarksViewEvent));

        View first = list.getChildAt(0);
        String deleted = ((TextView) first.findViewById(AppResources.ViewIds.text_bookmark_issue)).getText().toString();
        first.findViewById(AppResources.ViewIds.button_bookmark_delete).performClick();
        await(() -> fragment.getChildFragmentManager().findFragmentByTag(DeleteBookmarkDialogFragment.TAG) != null);
        AlertDialog dialog = dialog(fragment, DeleteBookmarkDialogFragment.TAG);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> manager.getAllBookmarks().blockingFirst().size() == 1 && list.getAdapter().getItemCount() == 1);
        Bookmark left = manager.getAllBookmarks().blockingFirst().get(0);
        assertTrue(!left.getContentName().equals(deleted));
        await(() -> !dialog.isShowing());
    }

    @Test
    public void deleteAllFromTheMenuEmptiesTheStorageAndShowsTheEmptyText() throws Exception {
        save("issue-1", "Spring issue", 2);
        save("issue-1", "Spring issue", 5);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BookmarksFragment fragment = show(activity);
        RecyclerView list = list(fragment);
        await(() -> list.getAdapter().getItemCount() == 2);

        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(AppResources.ViewIds.action_clear_bookmarks)));
        shadowOf(Looper.getMainLooper()).idle();
        dialog(fragment, DeleteAllBookmarksDialogFragment.TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> manager.getAllBookmarks().blockingFirst().isEmpty() && list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(AppResources.ViewIds.group_no_bookmarks).getVisibility());
    }

    @Test
    public void cancellingTheDeleteDialogKeepsTheBookmark() throws Exception {
        save("issue-1", "Spring issue", 2);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BookmarksFragment fragment = show(activity);
        RecyclerView list = list(fragment);
        await(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(AppResources.ViewIds.button_bookmark_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(fragment, DeleteBookmarkDialogFragment.TAG).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, manager.getAllBookmarks().blockingFirst().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void sharesABookmarkWhosePageAllowsItWithItsTextAndLink() throws Exception {
        Bookmark shared = manager.newBookmark();
        shared.setContentId("issue-1");
        shared.setContentName("Spring issue");
        shared.setPageNumber(1);
        shared.setSharingEnabled(true);
        shared.setSharingText("Read this");
        shared.setSharingUrl("https://example.org/p/2");
        manager.saveThumbnail(shared, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        save("issue-2", "Summer issue", 0);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BookmarksFragment fragment = show(activity);
        RecyclerView list = list(fragment);
        await(() -> list.getChildCount() == 2);

        View sharable = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            boolean isShared = ((TextView) item.findViewById(AppResources.ViewIds.text_bookmark_issue)).getText().toString().equals("Spring issue");
            assertEquals(isShared ? View.VISIBLE : View.GONE, item.findViewById(AppResources.ViewIds.button_bookmark_share).getVisibility());
            if (isShared) {
                sharable = item;
            }
        }
        sharable.findViewById(AppResources.ViewIds.button_bookmark_share).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("Read this https://example.org/p/2", share.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }
}
