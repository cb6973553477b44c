package com.raltalor.purple.android.presenter.storytelling

import android.graphics.Bitmap
import com.raltalor.purple.android.BaseViewModel
import com.raltalor.purple.android.app.bookmarks.Bookmark
import com.raltalor.purple.android.app.bookmarks.BookmarkManager
import com.raltalor.purple.android.commons.bundle.BundleLoader
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication
import com.raltalor.purple.android.presenter.storytelling.toc.TocConfig
import com.raltalor.purple.storytellingengine.android.StorytellingState
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import mu.KLogging

/**
 * The issue pager's state: the opened issue with its table of contents configuration, and the bookmarks of its
 * pages. Bookmarks are read and changed through the app's [BookmarkManager]; a change is announced on
 * [notifications].
 */
class IssuePagerFragmentViewModel(
    private val issuePagerConfiguration: IssuePagerConfiguration,
    private val presenterMode: PresenterMode,
    private val kioskManager: KioskManager,
    private val bookmarkManager: BookmarkManager
) : BaseViewModel() {

    companion object : KLogging()

    sealed class ViewState {
        object Loading : ViewState()
        data class Content(val issue: Publication, val tocConfig: TocConfig) : ViewState()
        data class Error(val throwable: Throwable) : ViewState()
    }

    enum class UiNotificiation {
        BookmarkAdded,
        BookmarkDeleted
    }

    sealed class BookmarkState {
        object Hidden : BookmarkState()
        class Enabled(val bookmarks: List<Bookmark>) : BookmarkState()
    }

    enum class BookmarkAction {
        TOGGLE,
        ADD_ALWAYS,
        REMOVE,
        ADD_ONCE
    }

    private val notificationSubject = PublishSubject.create<UiNotificiation>()

    val notifications: Observable<UiNotificiation>
        get() = notificationSubject

    /** What the share action may share (see [getPurchaseInfo]). */
    class PurchaseInfo(
        val issueId: String,
        val contentId: String,
        val contentBundle: ContentBundle,
        val isPaid: Boolean,
        val isShareEnabled: Boolean,
        val isPrintSubscription: Boolean
    )

    @Volatile
    private var loadedIssue: Publication? = null

    /** Loading, then the issue as the kiosk knows it with its TOC configuration, or the error; replayed to late observers. */
    val viewState: Observable<ViewState> = kioskManager.getIssueDetails(issuePagerConfiguration.issueId)
        .toSingle()
        .doOnSuccess { loadedIssue = it }
        .map<ViewState> { ViewState.Content(it, createTocConfig()) }
        .onErrorReturn { ViewState.Error(it) }
        .subscribeOn(Schedulers.io())
        .toObservable()
        .startWith(ViewState.Loading)
        .replay(1)
        .autoConnect()

    private fun createTocConfig(): TocConfig =
        TocConfig(issuePagerConfiguration.tocStyle, issuePagerConfiguration.isTocPageLabelsEnabled, true, true)

    /**
     * @return the issue's ids and bundle, whether it is paid (once loaded), whether sharing is on, and whether every
     * page may be shared, also those without sharing properties of their own (the issue forces page sharing)
     */
    fun getPurchaseInfo(): PurchaseInfo = PurchaseInfo(issuePagerConfiguration.issueId, issuePagerConfiguration.contentId,
        issuePagerConfiguration.contentBundle, loadedIssue?.isPaid == true, issuePagerConfiguration.isShareEnabled,
        issuePagerConfiguration.isSharingEnabledForAllPages)

    /**
     * @return hidden when bookmarks are off for this issue (app setting, icon, preview), else the bookmarks of the page
     */
    @Suppress("UNCHECKED_CAST")
    fun getBookmarkState(content: Content): Flowable<BookmarkState> {
        if (!issuePagerConfiguration.isBookmarkEnabled || !issuePagerConfiguration.isBookmarkAvailable || issuePagerConfiguration.isLocked) {
            return Flowable.just(BookmarkState.Hidden)
        }
        return bookmarkManager.searchBookmarksPage(issuePagerConfiguration.contentId, content.pageIndex)
            .map(BookmarkStateMapper.INSTANCE as Function<List<Bookmark>, BookmarkState>)
    }

    /**
     * Adds or removes the bookmark of a page, as the action says; the screenshot becomes the bookmark's thumbnail and
     * the reading state is kept with it.
     */
    @Suppress("UNCHECKED_CAST")
    fun toggleBookmark(issue: Publication, content: Content?, screenshot: Bitmap?, action: BookmarkAction, storytellingState: StorytellingState) {
        if (content == null) {
            return
        }
        addDisposable(bookmarkManager.searchBookmarksPage(issuePagerConfiguration.contentId, content.pageIndex)
            .firstOrError()
            .flatMapMaybe { bookmarks -> Maybe.fromCallable<UiNotificiation> { apply(action, bookmarks, issue, content, screenshot, storytellingState) } }
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { notificationSubject.onNext(it) }, BookmarkErrorLogger.INSTANCE as Consumer<Throwable>))
    }

    private fun apply(action: BookmarkAction, bookmarks: List<Bookmark>, issue: Publication, content: Content, screenshot: Bitmap?,
                      storytellingState: StorytellingState): UiNotificiation? =
        when (action) {
            BookmarkAction.TOGGLE -> if (bookmarks.isEmpty()) add(issue, content, screenshot, storytellingState) else delete(bookmarks)
            BookmarkAction.ADD_ALWAYS -> add(issue, content, screenshot, storytellingState)
            BookmarkAction.REMOVE -> if (bookmarks.isEmpty()) null else delete(bookmarks)
            BookmarkAction.ADD_ONCE -> if (bookmarks.isEmpty()) add(issue, content, screenshot, storytellingState) else null
        }

    private fun add(issue: Publication, content: Content, screenshot: Bitmap?, storytellingState: StorytellingState): UiNotificiation {
        val bookmark = bookmarkManager.newBookmark()
        bookmark.contentId = issuePagerConfiguration.contentId
        bookmark.contentName = issuePagerConfiguration.contentName ?: issue.displayName
        bookmark.section = BundleLoader.localizedValue(content.sections)
        bookmark.title = BundleLoader.localizedValue(content.titles)
        bookmark.pageNumber = content.pageIndex
        bookmark.pageLabel = content.pageLabel
        bookmark.pageId = content.id
        bookmark.pageAlias = content.alias
        bookmark.presenter = presenterMode.name
        bookmark.state = storytellingState.serialize()
        bookmark.created = System.currentTimeMillis()
        content.sharing?.let {
            bookmark.isSharingEnabled = true
            bookmark.sharingText = it.text
            bookmark.sharingUrl = it.externalUrl
        }
        // stores the bookmark with its thumbnail
        bookmarkManager.saveThumbnail(bookmark, screenshot)
        return UiNotificiation.BookmarkAdded
    }

    private fun delete(bookmarks: List<Bookmark>): UiNotificiation {
        bookmarks.forEach { bookmarkManager.deleteBookmark(it) }
        return UiNotificiation.BookmarkDeleted
    }
}
