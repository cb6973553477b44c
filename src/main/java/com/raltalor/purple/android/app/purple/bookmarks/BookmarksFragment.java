/*
 * Shows the user's bookmarks in a vertical staggered grid whose column count follows the screen
 * width. A view model's bookmark LiveData feeds a lazily built adapter and toggles the empty-state
 * view. The adapter's open, delete and share events are subscribed from onStart and handed to
 * private handlers. Deleting one bookmark or clearing all of them goes through dialog fragments.
 * The clear-all menu action is enabled from the adapter's item count, and each list update
 * invalidates the menu so that state is recomputed.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.tracking.view.bookmarks.BookmarksViewEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;
import com.raltalor.purple.android.commons.extensions.FragmentExtensions;
import com.raltalor.purple.android.commons.f.LiveDataExtensions;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.kiosk.purple.model.ContentIdKt;
import com.raltalor.purple.android.presenter.storytelling.BaseContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import mu.KLogging;

public final class BookmarksFragment extends PurpleAppBaseFragment {
    /**
     * Its KLogging base supplies the logger used when the bookmark list changes.
     */
    public static final Companion Companion = new Companion();
    /**
     * These public fields are assigned by purpleActivityComponent.inject(this) in
     * performInjection, not in the constructor.
     */
    public AppMenuManager appMenuManager;
    public ConfigurationManager configurationManager;
    public SharingManager sharingManager;
    private View noBookmarksGroup;
    private RecyclerView bookmarksRecyclerView;
    /**
     * A Lazy is used because the adapter reads configurationManager, which is still null while the
     * constructor runs; the value is built on first getBookmarksAdapter() call.
     */
    private final Lazy bookmarksAdapterDelegate;
    /**
     * Also lazy, so that getViewModelFactory() is read only on first use (in onCreate), not during
     * construction.
     */
    private final Lazy viewModelDelegate;
    /**
     * Created on the first findCachedView call; maps view ids to views found under getView().
     */
    private HashMap viewCache;

    public static final BookmarksFragment newInstance() {
        return BookmarksFragment.Companion.newInstance();
    }

    public BookmarksFragment() {
        Lazy lazy = LazyKt.lazy(() -> new BookmarksAdapter(FragmentExtensions.imageLoader(this), getConfigurationManager()));
        this.bookmarksAdapterDelegate = lazy;
        Lazy lazy2 = LazyKt.lazy(() -> ViewModelProviders.of(this, (ViewModelProvider.Factory) getViewModelFactory()).get(BookmarksViewModel.class));
        this.viewModelDelegate = lazy2;
    }

    public final ConfigurationManager getConfigurationManager() {
        return this.configurationManager;
    }

    @Override
    public void performInjection(PurpleActivityComponent purpleActivityComponent) {
        purpleActivityComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // observeWith is given this fragment as the owner, and each emitted list replaces the
        // adapter contents.
        LiveDataExtensions.observeWith(getViewModel().getBookmarks(), this, (Function1<List<BookmarksAdapter.IssueBookmark>, Unit>) bookmarks -> {
            BookmarksFragment.Companion.getLogger().debug(() -> "Bookmarks: " + bookmarks);
            if (bookmarks != null) {
                getBookmarksAdapter().setBookmarks(bookmarks);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Forces onPrepareOptionsMenu to run again so the clear-all item reflects the
                    // new item count.
                    activity.invalidateOptionsMenu();
                }
                // The view field can still be null if a list arrives before onViewCreated has run,
                // so the empty-state toggle is skipped then; GONE when there are bookmarks,
                // VISIBLE when the list is empty.
                View view = this.noBookmarksGroup;
                if (view != null) {
                    view.setVisibility(!bookmarks.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(AppResources.LayoutIds.fragment_bookmarks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.noBookmarksGroup = view.findViewById(AppResources.ViewIds.group_no_bookmarks);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.ViewIds.recycler_bookmarks);
        // Turns off the RecyclerView's own saved state; scroll state is instead carried across
        // span changes in onConfigurationChanged.
        recyclerView.setSaveEnabled(false);
        recyclerView.setAdapter(getBookmarksAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spanCount = getSpanCount();
        // Orientation 1 is StaggeredGridLayoutManager.VERTICAL, so columns are laid side by side
        // and items scroll vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, 1));
        this.bookmarksRecyclerView = recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.appMenuManager.setActiveMenuEntry("purple://app/bookmarks/open");
        getTrackingManager().trackView((TrackViewEvent) new BookmarksViewEvent());
        CompositeDisposable startedSubscriptions = getStartedSubscriptions();
        // observeOn moves event handling to the main thread, where the handlers touch the activity
        // and the child fragment manager. The subscription is added to getStartedSubscriptions()
        // rather than kept in a field. Event types other than Open, Delete and Share are ignored,
        // and errors go to BookmarkErrorHandler.
        Disposable subscribe = getBookmarksAdapter().getBookmarkEvents().observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<BookmarksAdapter.BookmarkEvent>) event -> {
                    if (event instanceof BookmarksAdapter.BookmarkEvent.Open) {
                        openBookmark(((BookmarksAdapter.BookmarkEvent.Open) event).getIssueBookmark());
                    } else if (event instanceof BookmarksAdapter.BookmarkEvent.Delete) {
                        deleteBookmark(((BookmarksAdapter.BookmarkEvent.Delete) event).getIssueBookmark());
                    } else if (event instanceof BookmarksAdapter.BookmarkEvent.Share) {
                        shareBookmark(((BookmarksAdapter.BookmarkEvent.Share) event).getIssueBookmark());
                    }
                }, (Consumer) BookmarkErrorHandler.INSTANCE);
        DisposableKt.plusAssign(startedSubscriptions, subscribe);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(AppResources.MenuRes.fragment_bookmarks, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clear-all is enabled only when the adapter holds at least one bookmark; the null check
        // covers a menu without that item.
        boolean z = getBookmarksAdapter().getItemCount() > 0;
        MenuItem findItem = menu.findItem(AppResources.ViewIds.action_clear_bookmarks);
        if (findItem != null) {
            findItem.setEnabled(z);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z = true;
        if (menuItem.getItemId() == AppResources.ViewIds.action_clear_bookmarks) {
            // The helper gets the dialog's tag plus a factory, so DeleteAllBookmarksDialogFragment
            // is only constructed through that lambda. Other items fall through to the base class,
            // whose result is returned.
            FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), DeleteAllBookmarksDialogFragment.TAG,
                    (FragmentTransactions.DialogFactory) () -> DeleteAllBookmarksDialogFragment.companion.newInstance());
        } else {
            z = super.onOptionsItemSelected(menuItem);
        }
        return z;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Null once onRemoveViewReferences has run, in which case nothing is rebuilt.
        RecyclerView recyclerView = this.bookmarksRecyclerView;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The old manager's state (such as scroll position) is captured before the swap and
            // restored into the new manager, which has a span count recomputed for the new screen
            // width.
            Parcelable onSaveInstanceState = layoutManager != null ? layoutManager.onSaveInstanceState() : null;
            int spanCount = getSpanCount();
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, 1);
            staggeredGridLayoutManager.onRestoreInstanceState(onSaveInstanceState);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
        }
    }

    @Override
    protected void onRemoveViewReferences() {
        super.onRemoveViewReferences();
        // Drops the RecyclerView reference so onConfigurationChanged does not act on a view that
        // has been removed.
        this.bookmarksRecyclerView = (RecyclerView) null;
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        // The only non-boolean argument is the title, the localized bookmarks string.
        return new ActionBarConfig(true, false, false, getString(AppResources.StringResources.bookmarks), false, false, true, false);
    }

    private final void openBookmark(BookmarksAdapter.IssueBookmark issueBookmark) {
        FragmentActivity activity = getActivity();
        // If the activity is not a ToolbarHost (or is null), opening a bookmark does nothing.
        ToolbarHost host = (ToolbarHost) (!(activity instanceof ToolbarHost) ? null : activity);
        if (host != null) {
            host.applyActionBarSettings(issueBookmark.getBookmark());
            // the reader opens the bookmark's issue at its page (the pager's start page)
            String contentId = issueBookmark.getBookmark().getContentId();
            Bundle args = new Bundle();
            args.putInt(BaseContentLoaderFragment.ARG_INITIAL_PAGE, issueBookmark.getBookmark().getPageNumber());
            // The section list holds just the bookmark's content id, and the same id is passed as
            // the item to open, together with the page arguments and a fade transition.
            host.openSection(Collections.singletonList(contentId), contentId, args, TransitionType.FADE);
        }
    }

    private final void deleteBookmark(BookmarksAdapter.IssueBookmark issueBookmark) {
        // The dialog receives the bookmark itself; the lambda captures issueBookmark so it is only
        // read if the dialog is created.
        FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), DeleteBookmarkDialogFragment.TAG,
                (FragmentTransactions.DialogFactory) () -> DeleteBookmarkDialogFragment.newInstance(issueBookmark.getBookmark()));
    }

    private final void shareBookmark(BookmarksAdapter.IssueBookmark issueBookmark) {
        Bookmark bookmark = issueBookmark.getBookmark();
        String issueName = bookmark.getContentName();
        String contentId = bookmark.getContentId();
        // Both the issue name and the content id must be present; otherwise the share request is
        // silently dropped.
        if (issueName != null && contentId != null) {
            // The issue id is derived from the content id, and the share text combines it with the
            // page id, alias, sharing text and URL stored on the bookmark.
            String formatPageShareText = this.sharingManager.getPageShareText(bookmark.getPageId(), bookmark.getPageAlias(), bookmark.getSharingText(), bookmark.getSharingUrl(), ContentIdKt.getIssueId(contentId));
            // requireActivity throws if the fragment is not attached, unlike the null-checked
            // getActivity used elsewhere.
            FragmentActivity requireActivity = requireActivity();
            startActivity(SharingUtils.getShareIntent(formatPageShareText, requireActivity));
        }
    }

    // Number of columns that fit the screen width at the minimum item width, at least one.
    private final int getSpanCount() {
        Resources resources = getResources();
        float f = resources.getDisplayMetrics().density;
        // The min-width dimension comes back in pixels, and dividing by density converts it to dp
        // so it matches screenWidthDp. Example: 600 px at density 2.0 is 300 dp; a 900 dp screen
        // gives floor(3.0) = 3 columns, and a 280 dp screen gives floor(0.93) = 0, raised to 1.
        float dimension = getResources().getDimension(AppResources.DimenRes.list_item_bookmarks_min_width) / f;
        Resources resources2 = getResources();
        return RangesKt.coerceAtLeast((int) Math.floor((double) (((float) resources2.getConfiguration().screenWidthDp) / dimension)), 1);
    }

    private final BookmarksAdapter getBookmarksAdapter() {
        return (BookmarksAdapter) this.bookmarksAdapterDelegate.getValue();
    }

    private final BookmarksViewModel getViewModel() {
        return (BookmarksViewModel) this.viewModelDelegate.getValue();
    }

    @Override
    public View findCachedView(int i) {
        // Each lookup is cached by id. When there is no root view, null is returned and nothing is
        // stored. A stored null is read as a miss, so the lookup runs again next time.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            View findViewById = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            view = findViewById;
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here stops views from a destroyed hierarchy being returned after the
        // view is recreated.
        clearViewCache();
    }

    public static final class Companion extends KLogging {
        private Companion() {
        }

        public final BookmarksFragment newInstance() {
            BookmarksFragment bookmarksFragment = new BookmarksFragment();
            // Attaches an empty arguments Bundle; the fragment reads no arguments of its own.
            bookmarksFragment.setArguments(new Bundle());
            return bookmarksFragment;
        }
    }
}
