package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.ContentIdKt;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import mu.KLogging;

/**
 * The bookmark list's state: all stored bookmarks, each with the kiosk issue it belongs to (when the kiosk still
 * has it), newly emitted whenever the bookmarks change.
 */
public final class BookmarksViewModel extends ViewModel {
    public static final Companion Companion = new Companion();

    private final BookmarkManager bookmarkManager;
    private final KioskManager kioskManager;
    private final MutableLiveData<List<BookmarksAdapter.IssueBookmark>> bookmarks = new MutableLiveData<>();
    private final Disposable subscription;

    public BookmarksViewModel(BookmarkManager bookmarkManager, KioskManager kioskManager) {
        this.bookmarkManager = bookmarkManager;
        this.kioskManager = kioskManager;
        this.subscription = bookmarkManager.getAllBookmarks()
                .switchMapSingle(list -> Flowable.fromIterable(list).concatMapSingle(this::withIssue).toList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this.bookmarks::setValue,
                        e -> Companion.getLogger().error(e, () -> "Could not load the bookmarks: " + e.getMessage()));
    }

    /** The bookmarks with their issues; emits again whenever the bookmarks change. */
    public LiveData<List<BookmarksAdapter.IssueBookmark>> getBookmarks() {
        return this.bookmarks;
    }

    // The issue of the bookmark's content from the kiosk; none when the kiosk doesn't know it (any more).
    private Single<BookmarksAdapter.IssueBookmark> withIssue(final Bookmark bookmark) {
        String contentId = bookmark.getContentId();
        BookmarksAdapter.IssueBookmark withoutIssue = new BookmarksAdapter.IssueBookmark(bookmark, null);
        if (contentId == null) {
            return Single.just(withoutIssue);
        }
        return this.kioskManager.observeIssue(ContentIdKt.getIssueId(contentId))
                .map(issue -> new BookmarksAdapter.IssueBookmark(bookmark, issue))
                .toSingle(withoutIssue)
                .onErrorReturnItem(withoutIssue);
    }

    @Override
    protected void onCleared() {
        this.subscription.dispose();
        super.onCleared();
    }

    public static final class Companion extends KLogging {
        private Companion() {
        }
    }
}
