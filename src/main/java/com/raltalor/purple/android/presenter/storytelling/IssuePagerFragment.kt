/*
 * Shows the pages of one issue in a ViewPager and shows pages flagged as excluded from paging as a
 * separate fragment in their own child container. It also ties the toolbar menu (bookmark, table
 * of contents, share), action URLs and storytelling actions to page navigation. Dependencies are
 * injected through a subcomponent of the parent BaseContentLoaderFragment. Once started, the
 * fragment observes the view model: each Content state runs setIssue, which fills the pager
 * adapter and picks the starting page. Every navigation request goes through openContentPage. The
 * current page index travels in a StorytellingState, which serves for bookmarks, restores and the
 * soft bookmark written in onPause.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.annotation.BoolRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.content.ExtendedFileProvider
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import com.raltalor.purple.android.app.ActionBarConfig
import com.raltalor.purple.android.app.ActionUrl
import com.raltalor.purple.android.app.ActionUrlHandler
import com.raltalor.purple.android.app.ActionUrlManager
import com.raltalor.purple.android.app.NavigationOptions
import com.raltalor.purple.android.app.OnNewIntentHandler
import com.raltalor.purple.android.app.ToolbarHost as PurpleActivity
import com.raltalor.purple.android.app.bookmarks.Bookmark
import com.raltalor.purple.android.app.purple.BrowserFragment
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.commons.StabbedBaseFragment
import com.raltalor.purple.android.commons.uri.UriPatterns
import com.raltalor.purple.android.commons.bundle.BundleLoader
import com.raltalor.purple.android.commons.bundle.Content
import com.raltalor.purple.android.commons.bundle.ContentBundle
import com.raltalor.purple.android.commons.content.PurpleContentProvider
import com.raltalor.purple.android.commons.util.ColorUtils2 as DrawableUtils
import com.raltalor.purple.android.commons.ui.ActivityUtils
import com.raltalor.purple.android.commons.ui.FragmentTransactions as FragmentUtils
import com.raltalor.purple.android.commons.ui.MiscUtils
import com.raltalor.purple.android.commons.util.exhaustive
import com.raltalor.purple.android.commons.view.ViewUtils
import com.raltalor.purple.android.content.ContentProvider as PurpleContentDataProvider
import com.raltalor.purple.android.kiosk.StoreManager as KioskPurchasesManager
import com.raltalor.purple.android.kiosk.purple.createIssueInfoBundle
import com.raltalor.purple.android.kiosk.purple.model.TocStyle
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication as BaseIssue
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2 as IssuePreview
import com.raltalor.purple.android.kiosk.purple.model.IdConverter
import com.raltalor.purple.android.presenter.AppComponent as PresenterContext
import com.raltalor.purple.android.presenter.PresenterFragment
import com.raltalor.purple.android.presenter.PresenterScope as PresenterTrackingService
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkAction
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.BookmarkState
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.UiNotificiation
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragmentViewModel.ViewState
import com.raltalor.purple.android.presenter.storytelling.multipageshare.MultiPageShareDialogFragment
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingUtils
import com.raltalor.purple.android.presenter.storytelling.PromoCallbacks as StorytellingContentCallbacks
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentFragment as StorytellingFragment
import com.raltalor.purple.android.presenter.storytelling.StorytellingResumeListener as SynchronizeEnginesListener
import com.raltalor.purple.android.presenter.storytelling.toc.TocConfig as TocConfiguration
import com.raltalor.purple.android.presenter.storytelling.toc.TocPopupWindow
import com.raltalor.purple.android.presenter.storytelling.tracking.events.action.ActionUrlOpenedEvent
import com.raltalor.purple.android.presenter.storytelling.tracking.events.action.ContentUrlOpenedEvent
import com.raltalor.purple.android.presenter.storytelling.tracking.events.action.PageViewedEvent
import com.raltalor.purple.android.presenter.storytelling.tracking.events.action.PreviewTocOpenedEvent
import com.raltalor.purple.android.presenter.storytelling.tracking.events.action.ShareEvent
import com.raltalor.purple.android.presenter.storytelling.tracking.events.action.TocOpenedEvent
import com.raltalor.purple.android.presenter.storytelling.tracking.events.screen.IssueOpenedEvent
import com.raltalor.purple.android.presenter.storytelling.tracking.events.screen.PageOpenedEvent
import com.raltalor.purple.android.presenter.storytelling.tracking.events.screen.TocScreenEvent
import com.raltalor.purple.scriptingengine.android.ScriptEngine
import com.raltalor.purple.storytellingengine.android.StorytellingState
import com.raltalor.purple.storytellingengine.android.resources.FileStore
import com.raltalor.purple.storytellingengine.android.util.UrlUtils
import com.raltalor.purple.storytellingengine.android.widget.action.FlagAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction as StorytellingAction
import com.raltalor.purple.storytellingengine.android.widget.action.TextAction
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import mu.KLogging

/**
 * Acts as its own pager listener (registered in onViewCreated), child back-stack listener
 * (onViewCreated to onRemoveViewReferences) and action URL handler (onResume to onPause), so these
 * callbacks only arrive inside those lifecycle windows.
 */
class IssuePagerFragment : StabbedBaseFragment(), HasIssuePagerFragmentComponent, ViewPager.OnPageChangeListener,
        OnNewIntentHandler, SynchronizeEnginesListener, FragmentManager.OnBackStackChangedListener, ActionUrlHandler,
        StorytellingContentCallbacks {

    /**
     * Only read by the lazy viewModel property, so it must be injected before viewModel is first
     * touched in onStart or later.
     */
    @Inject
    lateinit var viewModelFactory: GenericViewModelFactory<IssuePagerFragmentViewModel>

    /**
     * This fragment registers itself here as a handler while resumed. It also passes URLs it
     * cannot open itself to handleActionUrl here, so those URLs go to the other registered
     * handlers.
     */
    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    /**
     * Built in performInjection. Calling getIssuePagerFragmentComponent before that throws,
     * because the lateinit property is still unset.
     */
    private lateinit var issuePagerComponent: IssuePagerFragmentComponent

    override fun getIssuePagerFragmentComponent(): IssuePagerFragmentComponent = issuePagerComponent

    @Inject
    lateinit var sharingManager: SharingManager

    @Inject
    lateinit var kioskPurchasesManager: KioskPurchasesManager

    @Inject
    lateinit var scriptEngine: ScriptEngine

    /**
     * Shared between the pager adapter created in onCreate and openContentPage, which builds the
     * fragment for an excluded page with it.
     */
    @Inject
    lateinit var storytellingFragmentFactory: StorytellingFragmentFactory

    @Inject
    lateinit var presenterContext: PresenterContext

    /**
     * Passed to UrlUtils.resolveLocalHtml to turn scheme-less URIs from storytelling actions into
     * local file paths.
     */
    @Inject
    lateinit var storytellingContentProvider: FileStore

    @Inject
    lateinit var purpleContentProvider: PurpleContentProvider

    @Inject
    lateinit var trackingService: PresenterTrackingService

    /**
     * Supplies the locked, TOC, share and bookmark flags checked across the menu, share and
     * soft-bookmark code. It also holds the content bundle and id used when resolving jumps.
     */
    @Inject
    lateinit var issuePagerConfiguration: IssuePagerConfiguration

    /**
     * ISSUES or ARTICLES. Selects the background colour of excluded pages and hides the TOC menu
     * item in ARTICLES mode.
     */
    @Inject
    lateinit var presenterMode: PresenterMode

    /**
     * Read lazily from the arguments, and the !! throws if the key is missing. newInstance stores
     * the issue URL under this key. The value keys the view model, the soft bookmark and every
     * tracking event.
     */
    private val contentId: String by lazy { getRequireArguments(this).getString(ARG_CONTENT_ID)!! }

    private val contentName: String by lazy { getRequireArguments(this).getString(ARG_CONTENT_NAME)!! }

    /**
     * The same bundle newInstance put into the arguments. Its index resolves page indexes, aliases
     * and ids to Content.
     */
    private val contentBundle: ContentBundle by lazy { getRequireArguments(this).getParcelable<ContentBundle>(ARG_CONTENT_BUNDLE)!! }

    /**
     * Fetched with contentId as the key, so two issue pagers under the same owner get separate
     * view model instances.
     */
    private val viewModel: IssuePagerFragmentViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(contentId, IssuePagerFragmentViewModel::class.java)
    }

    /**
     * Set in onViewCreated and nulled in onRemoveViewReferences. Code that runs without a view
     * therefore sees null here, except getCurrentContent, which dereferences it with !!.
     */
    private var storytellingPagesViewPager: ViewPager? = null

    private var progressBar: ProgressBar? = null

    /**
     * All three menu items are captured in onCreateOptionsMenu and updated later by the update and
     * show helpers.
     */
    private var openTocMenuItem: MenuItem? = null

    private var bookmarkMenuItem: MenuItem? = null

    private var shareMenuItem: MenuItem? = null

    private var issuePagerPagesAdapter: IssuePagerPagesAdapter? = null

    /**
     * Kept from onCreate because setIssue runs later, when the view model emits Content. It uses
     * this bundle to tell a restore (non-null) from a fresh open and to read the saved page index.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * Non-null only while a TOC popup is showing. The popup's dismiss listener and
     * onRemoveViewReferences reset it to null.
     */
    private var tocPopupWindow: TocPopupWindow? = null

    /**
     * Set from the Content view state. While it is null the TOC menu item stays hidden, and
     * getTocPopupWindowDimensions throws through checkNotNull.
     */
    private var tocConfiguration: TocConfiguration? = null

    /**
     * Subscriptions made in onStart and cleared in onStop.
     */
    private val startedSubscriptions = CompositeDisposable()

    /**
     * Holds at most the one bookmark-state subscription for the current page. It is cleared before
     * each resubscribe and when the menu, the view or the fragment goes away.
     */
    private val menuSubscriptions = CompositeDisposable()

    /**
     * Requires the parent fragment to be a BaseContentLoaderFragment. Otherwise it throws
     * IllegalStateException, and no component or injected field is set.
     */
    override fun performInjection(context: Context) {
        (parentFragment as? BaseContentLoaderFragment)?.let {
            // The module gets this fragment's argument bundle, so the component graph (for example
            // issuePagerConfiguration) is built from the same arguments that newInstance wrote.
            issuePagerComponent = it.contentLoaderComponent.issuePagerBuilder
                .issuePagerModule(IssuePagerFragmentModule(getRequireArguments(this)))
                .build()
            issuePagerComponent.inject(this)
        } ?: throw IllegalStateException("parentFragment is not BaseContentLoaderFragment")
    }

    /**
     * Runs after injection, which the adapter construction below relies on, since it uses four
     * injected fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.savedInstanceState = savedInstanceState

        // Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu, and
        // the bookmark, TOC and share items never appear.
        setHasOptionsMenu(true)
        // The adapter is created once per fragment instance, not per view. It therefore survives
        // view recreation and is re-attached to the new pager in onViewCreated.
        issuePagerPagesAdapter = IssuePagerPagesAdapter(this, storytellingFragmentFactory, kioskPurchasesManager, presenterMode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_issue_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must contain this pager; the !! throws otherwise.
        val viewPager = view.findViewById<ViewPager>(R.id.pager_storytelling_pages)!!
        viewPager.adapter = issuePagerPagesAdapter
        viewPager.overScrollMode = View.OVER_SCROLL_NEVER
        // Disables the animation drawing cache on the pager.
        viewPager.setAnimationCacheEnabled(false)
        viewPager.addOnPageChangeListener(this)
        storytellingPagesViewPager = viewPager

        progressBar = view.findViewById(R.id.progress_pages_loading)
        // The progress bar stays visible until setIssue calls makeContentContainerVisible, and
        // showProgress shows it again for a Loading state.
        ViewUtils.tintProgressBar(progressBar, R.color.presenter_progress_color)

        // Back stack changes pause or resume the pager pages; see onBackStackChanged.
        childFragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onStart() {
        super.onStart()

        // Every emission is handled on the main thread. A Content state both loads the issue and
        // sets the TOC configuration, and the subscription is renewed in each onStart, so setIssue
        // runs for every Content the stream delivers after a start. A stream error ends this
        // subscription and shows the error Snackbar.
        startedSubscriptions += viewModel.viewState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ::showError, onNext = { viewState ->
                when (viewState) {
                    ViewState.Loading -> showProgress()
                    is ViewState.Content -> {
                        // Destructures the Content state into the issue and the TOC configuration.
                        val (issue, tocConfig) = viewState
                        setIssue(issue)
                        setTocConfiguration(tocConfig)
                    }
                    is ViewState.Error -> showError(viewState.throwable)
                }.exhaustive
            })
        // Turns bookmark add and delete results from toggleBookmark into short toasts.
        startedSubscriptions += viewModel.notifications
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ::showError, onNext = { uiNotificiation ->
                when (uiNotificiation) {
                    UiNotificiation.BookmarkAdded -> showBookmarkAddedNotification()
                    UiNotificiation.BookmarkDeleted -> showBookmarkDeletedNotification()
                }
            })
    }

    override fun onResume() {
        super.onResume()

        // Tracks the page that is on screen on every resume, not only on the first one. Nothing is
        // tracked when getCurrentContent finds no page.
        getCurrentContent()?.let {
            trackingService.track(PageOpenedEvent(contentId, contentName, it))
        }

        // Undoes the pause that onSaveInstanceState applies to the adapter.
        issuePagerPagesAdapter?.setPaused(false)

        // Registered only while resumed, so action URLs never reach a paused fragment.
        actionUrlManager.addActionUrlHandler(this)
    }

    override fun onPause() {
        // The handler is removed before the bookmark is saved, so no action URL is dispatched here
        // while the fragment is pausing.
        actionUrlManager.removeActionUrlHandler(this)
        // the soft bookmark that setIssue reads: the issue opens at this page next time
        if (!issuePagerConfiguration.isLocked) {
            try {
                // The serialized state holds the content id and current page index from
                // onCaptureState. setIssue loads it back through loadSoftBookmark when no other
                // start page is requested.
                presenterContext.kioskComponent.app.saveSoftBookmark(contentId, getStorytellingState().serialize())
            } catch (e: IOException) {
                logger.warn(SoftBookmarkErrorMessage(e))
            }
        }
        super.onPause()
    }

    override fun onStop() {
        // clear() disposes the subscriptions but keeps the container usable, so the next onStart
        // can add new ones.
        startedSubscriptions.clear()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_storytelling_magazine_presenter, menu)
        // Starts hidden; updateShareMenuItem decides its real visibility in onPrepareOptionsMenu
        // and updateMenu.
        val shareMenuItem = menu.findItem(R.id.menu_share)
        shareMenuItem.isVisible = false
        shareMenuItem.setCustomIcon(R.bool.presenter_content_share_custom_icon_enabled,
                R.drawable.presenter_content_share_icon, R.drawable.presenter_content_share_custom_icon)
        this.shareMenuItem = shareMenuItem

        // We simply take over the previous bookmark state
        val bookmarkMenuItem = bookmarkMenuItem
        // Reads the item held in the field before the field is replaced on the next lines.
        val addBookmarkMenuItem = menu.findItem(R.id.menu_add_bookmark)
        // Disabled by default
        addBookmarkMenuItem.isEnabled = false
        addBookmarkMenuItem.isVisible = bookmarkMenuItem?.isVisible
                ?: (issuePagerConfiguration.isBookmarkEnabled && issuePagerConfiguration.isBookmarkAvailable
                && !issuePagerConfiguration.isLocked)
        bookmarkMenuItem?.let {
            addBookmarkMenuItem.icon = it.icon
        } ?: addBookmarkMenuItem.setCustomIcon(R.bool.presenter_bookmark_custom_icon_enabled,
                R.drawable.presenter_bookmark_icon, R.drawable.presenter_bookmark_custom_icon)
        this.bookmarkMenuItem = addBookmarkMenuItem

        val openTocMenuItem = menu.findItem(R.id.menu_open_toc)
        // Starts hidden; updateTocMenuItem shows it once a TOC configuration exists.
        openTocMenuItem.isVisible = false
        openTocMenuItem.setCustomIcon(R.bool.presenter_toc_custom_icon_enabled,
                R.drawable.btn_presenter_toc, R.drawable.btn_presenter_toc_custom)
        this.openTocMenuItem = openTocMenuItem
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // When no current page is found, the bookmark subscription is not renewed and the item
        // keeps whatever state it had.
        val content = getCurrentContent()
        if (content != null) {
            // Clearing first means only the latest page's bookmark state can change the menu item,
            // even when the previous query has not answered yet.
            menuSubscriptions.clear()
            menuSubscriptions += viewModel.getBookmarkState(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Hidden hides the item. Enabled shows it: with the add icon when the page has
                    // no bookmarks, and with the remove icon when it has one or more.
                    when (it) {
                        is BookmarkState.Hidden -> setBookmarkMenuItemVisibility(false)
                        is BookmarkState.Enabled -> {
                            if (it.bookmarks.isEmpty()) {
                                showAddBookmarkMenuItem()
                            } else {
                                showRemoveBookmarkMenuItem()
                            }
                            setBookmarkMenuItemVisibility(true)
                        }
                    }
                }, { throwable ->
                    logger.error { "Could not load bookmark state: ${throwable.message}" }
                })
        }

        // The TOC and share items are recomputed on every menu preparation, because content
        // visibility can change when child fragments come and go.
        updateTocMenuItem()
        updateShareMenuItem()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The home button reloads the presenter context instead of popping a back stack.
        if (itemId == android.R.id.home) {
            presenterContext.reload()
            return true
        } else if (itemId == R.id.menu_add_bookmark) {
            // The screenshot, current page and state are captured at the moment of the tap. The
            // view model decides whether to add or remove. Nothing happens when the adapter has no
            // issue yet.
            val screenshot = createScreenshot()
            val content = getCurrentContent()
            val storytellingState = getStorytellingState()
            issuePagerPagesAdapter?.issue?.let {
                viewModel.toggleBookmark(it, content, screenshot, BookmarkAction.TOGGLE, storytellingState)
            }
            return true
        } else if (itemId == R.id.menu_open_toc) {
            openToc()
            return true
        } else if (itemId == R.id.menu_share) {
            // Sharing needs both a loaded issue and a current page; otherwise the tap is consumed
            // without effect.
            val issue = issuePagerPagesAdapter?.issue
            val content = getCurrentContent()
            if (issue != null && content != null) {
                handleShareIssueOrPage(issue, content)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyOptionsMenu() {
        menuSubscriptions.clear()
        super.onDestroyOptionsMenu()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 1 with an OK result carrying an "index" extra. A missing or
        // negative index is ignored, and an index that matches no page returns silently.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("index")) {
            val pageIndex = data.getIntExtra("index", -1)
            if (pageIndex > -1) {
                val content = contentBundle.index.findContentByPageIndex(pageIndex) ?: return
                openContentPage(content)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The popup's size and position depend on orientation and display size, so both are
        // recomputed and applied to an open popup.
        tocPopupWindow?.run {
            val dimensions = getTocPopupWindowDimensions()
            reposition(getTocPopupWindowLocation(dimensions), dimensions)
        }
    }

    /**
     * Stores the page index of the current pager item, not the pager position. setIssue reads it
     * back from savedInstanceState when the fragment is recreated.
     */
    override fun onSaveViewState(outState: Bundle) {
        super.onSaveViewState(outState)
        val currentItem = storytellingPagesViewPager?.currentItem
        val contents = issuePagerPagesAdapter?.contents

        // Skipped when there is no pager or adapter contents, and for an empty list, so no page
        // index is written.
        if (currentItem != null && contents != null && contents.isNotEmpty()) {
            val content = contents[currentItem]
            if (content != null) {
                outState.putLong(STATE_CURRENT_PAGE_INDEX, content.pageIndex.toLong())
            }
        }
    }

    /**
     * Unregisters the back stack listener added in onViewCreated and drops the popup and view
     * references, so nothing outlives the view.
     */
    override fun onRemoveViewReferences() {
        super.onRemoveViewReferences()
        childFragmentManager.removeOnBackStackChangedListener(this)
        menuSubscriptions.clear()
        tocPopupWindow?.dismiss()
        tocPopupWindow = null
        storytellingPagesViewPager = null
        progressBar = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Pauses the pager pages when state is saved; onResume sets them unpaused again.
        issuePagerPagesAdapter?.setPaused(true)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        menuSubscriptions.clear()
        super.onDestroy()
    }

    /**
     * When an excluded page is showing, only its storytelling engine is paused or resumed, and the
     * pager pages stay as they are. Otherwise the whole adapter follows the visibility hint.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        val currentFragment = childFragmentManager.findFragmentById(R.id.container_excluded_page)
        if (currentFragment is StorytellingFragment) {
            currentFragment.engine?.run {
                if (isVisibleToUser) {
                    resume()
                } else {
                    pause()
                }
            }
        } else {
            issuePagerPagesAdapter?.run {
                if (isVisibleToUser) {
                    onResume()
                } else {
                    onPause()
                }
            }
        }
    }

    /**
     * Supplies no action bar configuration of its own.
     */
    override fun getActionBarConfig(): ActionBarConfig? {
        return null
    }

    /**
     * Reacts only to a bookmark for this same content id. The extra is removed so a later intent
     * check does not apply it again, external fragments are popped inclusively, and the stored
     * state is restored. Bookmarks for other content pass on unchanged to the super call.
     */
    override fun onNewIntent(intent: Intent) {
        if (intent.hasExtra("EXTRA_BOOKMARK")) {
            val bookmark = intent.getParcelableExtra<Bookmark>("EXTRA_BOOKMARK")!!
            if (contentId == bookmark.contentId) {
                intent.removeExtra("EXTRA_BOOKMARK")
                try {
                    childFragmentManager.popBackStackImmediate(BACKSTACK_EXTERNAL_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    val storytellingState = StorytellingState.deserialize(bookmark.state)
                    // A deserialization IOException is logged, and the pager stays on its current
                    // page.
                    onRestoreState(storytellingState)
                } catch (e: IOException) {
                    logger.error(e, StateRestoreErrorMessage(e))
                }
            }
        }
        super.onNewIntent(intent)
    }

    /**
     * Pager pages run only while the child back stack is empty. Any excluded page or external
     * fragment pushed on top pauses them until it is popped.
     */
    override fun onBackStackChanged() {
        issuePagerPagesAdapter?.run {
            if (childFragmentManager.backStackEntryCount == 0) {
                onResume()
            } else {
                onPause()
            }
        }
        // The TOC and share items depend on isContentVisible, so they are recomputed after every
        // back stack change.
        updateMenu()
    }

    /**
     * Patterns are tested in a fixed order, and the first branch that returns true claims the URL.
     * For example, a URL matching both share patterns is handled by the confirm-less branch when
     * content is visible. A SHARE_APP_OR_ISSUE URL is claimed only when sharing is enabled and
     * content is visible; otherwise it falls through to the later checks. Returning false lets
     * ActionUrlManager try other handlers.
     */
    override fun handleActionUrl(actionUrl: ActionUrl): Boolean {
        val uri = actionUrl.uri
        val actionUrlString = uri.toString()
        val matcherInternalIssue = UriPatterns.PAGE_OPEN.matcher(actionUrlString)
        val matcherInternalHtmlAlias = UriPatterns.PAGE_ALIAS_OPEN.matcher(actionUrlString)
        val matcherInternalHtmlIndex = UriPatterns.PAGE_INDEX_OPEN.matcher(actionUrlString)
        val matcherPublish = UriPatterns.BOOKMARK_ADD.matcher(actionUrlString)
        val matcherShare = UriPatterns.PAGE_ALIAS_SHARE.matcher(actionUrlString)
        val matcherShareImage = UriPatterns.SHARE_APP_OR_ISSUE.matcher(uri.toString())
        val matcherShareImageConfirmLess = UriPatterns.SHARE_APP_OR_ISSUE_OR_PAGE.matcher(uri.toString())

        val bundle = issuePagerConfiguration.contentBundle
        val index = bundle.index
        // Shares the page or the issue only while no fragment covers the content container;
        // otherwise the branch is skipped.
        if (matcherShareImageConfirmLess.matches() && isContentVisible()) {
            val issue = issuePagerPagesAdapter?.issue
            val content = getCurrentContent()
            if (issue != null && content != null) {
                handleShareIssueOrPage(issue, content)
            }
            return true
        }
        if (matcherShareImage.matches()) {
            if (issuePagerConfiguration.isShareEnabled && isContentVisible()) {
                issuePagerPagesAdapter?.issue?.let { issue ->
                    shareIssue(issue)
                }
                return true
            }
        }
        // This branch and the page-index and page-id branches below claim the URL even when no
        // page matches, so unknown targets are swallowed rather than passed to other handlers.
        if (matcherInternalHtmlAlias.matches()) {
            index.findContentByAlias(matcherInternalHtmlAlias.group(1))?.let {
                openContentPage(it)
            }
            return true
        }
        if (matcherInternalHtmlIndex.matches()) {
            // The first capture group is parsed as an integer page index.
            val pageIndex = Integer.valueOf(matcherInternalHtmlIndex.group(1))
            index.findContentByPageIndex(pageIndex)?.let {
                openContentPage(it)
            }
            return true
        }
        if (matcherInternalIssue.matches()) {
            index.findContentById(matcherInternalIssue.group(1))?.let {
                openContentPage(it)
            }
            return true
        }

        // A TOC URL is always claimed, even when no TOC is opened.
        if (UriPatterns.TOC_OPEN.matcher(actionUrlString).matches()) {
            val navigation = BundleLoader.findTocNavigation(bundle)
            if (navigation != null && navigation.navigationNodes.size > 1) {
                // The TOC is only opened when there is more than one navigation node
                openToc()
            } else {
                logger.warn { "No ToC available for: ${issuePagerConfiguration.contentName}" }
            }
            return true
        }

        // A page-share URL is claimed only when shareContentPage actually opened the share dialog;
        // otherwise the method returns false.
        if (matcherShare.matches()) {
            val pageAlias = matcherShare.group(1)
            val content = getCurrentContent()
            if (shareContentPage(content, pageAlias)) {
                return true
            }
        } else if (matcherPublish.matches()) {
            addBookmark()
            return true
        } else if (handleJumpToElementAction(uri)) {
            return true
        }
        return false
    }

    override fun onLoadFailed() {
        trackingService.track(ContentUrlOpenedEvent(contentId, contentName))
    }

    fun onJumpToPageIndex(pageIndex: Int) {
        jumpToPageIndex(pageIndex)
    }

    /**
     * Dispatches by action type; types not listed here are ignored apart from the debug log.
     */
    override fun onStorytellingAction(storytellingAction: StorytellingAction) {
        logger.debug(StorytellingActionMessage(storytellingAction))
        when (storytellingAction) {

            is TextAction -> {
                // A TextAction's pageId is treated as a content id.
                jumpToPage(storytellingAction.pageId)
            }

            is FlagAction -> {
                // The label is treated as a URL and tracked before any handling. It is first tried
                // as a jump into this issue. If that fails, openUrl is tried unless the action is
                // active; if openUrl is skipped or fails, the URL goes to ActionUrlManager, and a
                // warning is logged when nobody handles it.
                val openActionUrl = storytellingAction.label
                val actionUri = Uri.parse(openActionUrl)
                trackContentUrlOpened(openActionUrl)

                if (!handleJumpToElementAction(actionUri)) {
                    // isSelected becomes the allow-open-externally flag and isVisible the
                    // immersive flag of openUrl.
                    if (storytellingAction.isActive || !openUrl(actionUri, storytellingAction.isSelected, storytellingAction.isVisible)) {
                        if (!actionUrlManager.handleActionUrl(actionUri.toString())) {
                            logger.warn(OpenEventNotHandledMessage(storytellingAction))
                        }
                    }
                }
            }

            is STOpenWebUrlAction -> {
                when (storytellingAction.target) {
                    STOpenWebUrlAction.Target.INTERNAL -> {
                        // MODAL mode is passed as the last argument of openInternalUrl.
                        // closeButton is true when zooming is allowed or the action auto-closes.
                        val modal = storytellingAction.mode == STOpenWebUrlAction.Mode.MODAL
                        val isAllowZoom = storytellingAction.isAllowZoom
                        val closeButton = isAllowZoom || storytellingAction.isAutoClose
                        openInternalUrl(storytellingAction.url, true, isAllowZoom, storytellingAction.isCacheable, closeButton, storytellingAction.isShowProgress, modal)
                    }
                    STOpenWebUrlAction.Target.EXTERNAL -> {
                        openWebUrlExternally(storytellingAction.url)
                    }
                    else -> {
                        // Not supported
                    }
                }
            }

            is ValueAction -> {
                // The action's value is dispatched as an action URL through the manager, which may
                // reach this fragment's own handleActionUrl.
                val actionUrl = storytellingAction.value
                if (!actionUrlManager.handleActionUrl(actionUrl)) {
                    logger.warn(ActionUrlNotHandledMessage(actionUrl))
                }
            }

            is STOpenFileAction -> {
                val url = storytellingAction.filePath
                when (storytellingAction.target) {
                    STOpenFileAction.Target.INTERNAL -> {
                        val modal = storytellingAction.mode == STOpenFileAction.Mode.MODAL
                        val isAllowZoom = storytellingAction.isAllowZoom
                        val closeButton = isAllowZoom || storytellingAction.isAutoClose
                        openInternalUrl(url, true, isAllowZoom, storytellingAction.isCacheable, closeButton, storytellingAction.isShowProgress, modal)
                    }
                    // External files open through an ACTION_VIEW intent; see openExternalUrl.
                    STOpenFileAction.Target.EXTERNAL -> openExternalUrl(url)
                    else -> {
                        // Not supported
                    }
                }
            }

        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val fragments = childFragmentManager.fragments
        val visibleRect = Rect()
        for (fragment in fragments) {
            // Nested fragments may not be StorytellingFragments
            if (fragment is StorytellingFragment) {
                fragment.setVisibleRect(visibleRect)
            }
        }
    }

    /**
     * Any page change can change the bookmark, TOC and share items, so the menu is rebuilt. Both
     * events are tracked only when the position lies within the adapter's contents. setIssue also
     * calls this directly for position 0.
     */
    override fun onPageSelected(position: Int) {
        // Update the menu to reflect the storytelling content
        requireActivity().invalidateOptionsMenu()

        val contents = issuePagerPagesAdapter?.contents ?: return
        if (contents.size > position) {
            val content = contents[position]
            trackingService.track(PageViewedEvent(contentId, contentName, content))
            trackingService.track(PageOpenedEvent(contentId, contentName, content))
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            val fragments = childFragmentManager.fragments
            val visibleRect = Rect()
            for (fragment in fragments) {
                // Nested fragments may not be StorytellingFragments
                if (fragment is StorytellingFragment) {
                    fragment.setVisibleRect(visibleRect)
                }
            }
        }
    }

    /**
     * Identity hash codes compare object identity. && binds tighter than ||, so the engine is
     * attached either when the adapter pair holds this fragment first, or when it is the
     * excluded-page fragment.
     */
    override fun onStorytellingResumed(fragment: StorytellingFragment) {
        val pagerAdapterPair = issuePagerPagesAdapter?.pair
        val excludedFragment = childFragmentManager.findFragmentById(R.id.container_excluded_page)
        if (pagerAdapterPair != null && System.identityHashCode(pagerAdapterPair.first) == System.identityHashCode(fragment) || System.identityHashCode(excludedFragment) == System.identityHashCode(fragment)) {
            scriptEngine.attach(fragment.engine)
        }
    }

    /**
     * Attaches the script engine only for the fragment held first in the adapter pair. The menu is
     * refreshed when the pair's second value equals the pager's current item.
     */
    fun onSteLoaded(fragment: StorytellingFragment) {
        val pagerAdapterPair = issuePagerPagesAdapter?.pair
        if (pagerAdapterPair != null && System.identityHashCode(pagerAdapterPair.first) == System.identityHashCode(fragment)) {
            scriptEngine.attach(fragment.engine)
        }
        if (pagerAdapterPair != null && pagerAdapterPair.second == storytellingPagesViewPager?.currentItem) {
            updateMenu()
        }
    }

    /**
     * Converts the content id to an issue id, inserts it into the purchase action URL and
     * dispatches it. Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    override fun onProceedRequested() {
        val contentId = issuePagerConfiguration.contentId
        val issueId = IdConverter.toIssueId(contentId)
        actionUrlManager.handleActionUrl(String.format(Locale.ENGLISH, "purple://kiosk/issue/%s/purchase", issueId))
    }

    /**
     * Returns a fresh state holding the content id and, when one can be found, the current page
     * index; see onCaptureState.
     */
    fun getStorytellingState(): StorytellingState {
        val storytellingState = StorytellingState()
        onCaptureState(storytellingState)
        return storytellingState
    }

    /**
     * @return The [Map] which contains the page title for the current displayed page.
     * Only contains the key 'CONTENT_PAGE_TITLE'.
     */
    fun getTrackingParams(): Map<String, String> {
        val result = HashMap<String, String>(1)
        val contents = contentBundle.index.contents
        val currentItem = storytellingPagesViewPager?.currentItem ?: return result
        if (currentItem < contents.size) {
            contents[currentItem]?.let {
                result["CONTENT_PAGE_TITLE"] = BundleLoader.localizedValue(it.titles) ?: ""
            }
        }
        return result
    }

    /**
     * @return `true` when this fragment is visible and no fragment is shown in the content container.
     */
    fun isContentVisible(): Boolean {
        // Used to gate the TOC and share menu items and the share action URLs, so they do nothing
        // while a fragment fills the content container.
        return FragmentUtils.isVisibleInHierarchy(this) && childFragmentManager.findFragmentById(R.id.container_fragment) == null
    }

    /**
     * An excluded page wins when one is showing. Otherwise the pager position indexes the contents
     * with excluded pages filtered out. Example: with contents [cover (excluded), p1, p2],
     * position 1 gives p2. An empty filtered list gives the range 0..-1, so the result is null.
     */
    private fun getCurrentContent(): Content? {
        val currentFragment = childFragmentManager.findFragmentById(R.id.container_excluded_page)
        if (currentFragment is StorytellingFragment) {
            return currentFragment.content
        } else {
            val position = storytellingPagesViewPager!!.currentItem
            val contents = contentBundle.index.contents
            val contentsNotExcluded = contents.filter { !it.isExcludeFromPaging }
            return if (position in 0..contentsNotExcluded.size - 1) contentsNotExcluded[position] else null
        }
    }

    /**
     * Stores the page index, not the pager position, preferring a showing excluded page. When
     * there is no adapter, no pager or the position is out of range, only the content id is
     * stored.
     */
    private fun onCaptureState(storytellingState: StorytellingState) {
        storytellingState.putString(STATE_CONTENT_ID, contentId)
        val excludedPageFragment = childFragmentManager.findFragmentById(R.id.container_excluded_page)
        if (excludedPageFragment is StorytellingFragment) {
            storytellingState.putLong(STATE_CURRENT_PAGE_INDEX, excludedPageFragment.content.pageIndex.toLong())
        } else {
            val contents = issuePagerPagesAdapter?.contents ?: return
            val currentItem = storytellingPagesViewPager?.currentItem ?: return
            if (contents.size > currentItem) {
                storytellingState.putLong(STATE_CURRENT_PAGE_INDEX, contents[currentItem].pageIndex.toLong())
            }
        }
    }

    /**
     * Does nothing when the state has no page index or the index matches no page. Excluded pages
     * open through openContentPage. Paged content moves the pager to the stored value, but only
     * when that value differs from the current item.
     */
    private fun onRestoreState(storytellingState: StorytellingState) {
        if (storytellingState.containsKey(STATE_CURRENT_PAGE_INDEX)) {
            val pageIndex = storytellingState.getLong(STATE_CURRENT_PAGE_INDEX, -1L).toInt()
            val index = contentBundle.index
            val content = index.findContentByPageIndex(pageIndex)
            if (content != null) {
                if (content.isExcludeFromPaging) {
                    openContentPage(content)
                } else {
                    val pager = storytellingPagesViewPager ?: return
                    if (pager.currentItem.toLong() != pageIndex.toLong()) {
                        pager.currentItem = pageIndex
                    }
                }
            }
        }
    }

    /**
     * Inflates a custom toast layout with no parent and shows it near the top of the screen, 105
     * dp down, converted to pixels for this device.
     */
    private fun showBookmarkNotification(@StringRes text: Int) {
        val layout = layoutInflater.inflate(R.layout.toast_bookmark_change, null)

        val textView = layout.findViewById<TextView>(R.id.text)!!
        textView.setText(text)

        val toast = Toast(requireContext())
        toast.setGravity(Gravity.TOP, 0, MiscUtils.dpToPx(requireContext(), 105f))
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }

    /**
     * Recomputes the TOC and share items right away, then asks the activity to rebuild the menu,
     * which also refreshes the bookmark item.
     */
    private fun updateMenu() {
        updateTocMenuItem()
        updateShareMenuItem()

        requireActivity().invalidateOptionsMenu()
    }

    private fun showProgress() {
        progressBar?.isVisible = true
    }

    /**
     * Hides the loading indicator and shows the pager; setIssue calls this before the pages are
     * filled.
     */
    private fun makeContentContainerVisible() {
        progressBar?.isVisible = false
        storytellingPagesViewPager?.isVisible = true
    }

    /**
     * Draws the fragment's view into a new ARGB_8888 bitmap sized to its visible rectangle.
     * Returns null, with a warning, when there is no view or the visible area is empty.
     */
    private fun createScreenshot(): Bitmap? {
        val visibleRect = Rect()
        val view = view
        if (view != null) {
            view.getLocalVisibleRect(visibleRect)
            val width = visibleRect.width()
            val height = visibleRect.height()

            if (width > 0 && height > 0) {
                val resources = view.resources
                // Force 4x3 aspect ratio for portrait mode
                val screenshotHeight = if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
                    Math.round(width * 0.75f)
                else
                    height
                val screenshot = Bitmap.createBitmap(width, screenshotHeight, Bitmap.Config.ARGB_8888)
                // Draw the view on the screenshot Canvas
                view.draw(Canvas(screenshot))
                return screenshot
            } else {
                logger.warn(ScreenshotSizeMessage(width, height))
            }
        } else {
            logger.warn { "No view for screenshot" }
        }
        return null
    }

    /**
     * The popup is right-aligned: x is the display width minus the popup width, so a 400 px popup
     * on a 1200 px display sits at x 800. On tablets it sits just below the toolbar's window
     * position; on phones at the top.
     */
    private fun getTocPopupWindowLocation(dimensions: TocPopupWindow.Size): TocPopupWindow.Offset {
        val activity = requireActivity()
        val resources = resources
        val maxWidth = resources.displayMetrics.widthPixels
        if (MiscUtils.isTablet(activity)) {
            // The cast throws ClassCastException on tablets when the hosting activity is not a
            // PurpleActivity.
            val toolbar = (activity as PurpleActivity).toolbar
            val toolbarLocation = intArrayOf(0, 0)
            var toolbarHeight = 0
            if (toolbar != null) {
                toolbar.getLocationInWindow(toolbarLocation)
                toolbarHeight = toolbar.height
            }
            return TocPopupWindow.Offset(maxWidth - dimensions.width, toolbarLocation[1] + toolbarHeight)
        } else {
            return TocPopupWindow.Offset(maxWidth - dimensions.width, 0)
        }
    }

    /**
     * Measures the toolbar's screen position and height first; they are left at 0 when the
     * activity is not a PurpleActivity or has no toolbar.
     */
    private fun getTocPopupWindowDimensions(): TocPopupWindow.Size {
        val resources = resources
        val metrics = resources.displayMetrics
        val displayWidth = metrics.widthPixels
        val displayHeight = metrics.heightPixels
        var toolbarLocationY = 0
        var toolbarHeight = 0
        val activity = activity
        if (activity is PurpleActivity) {
            val toolbar = activity.toolbar
            if (toolbar != null) {
                val toolbarLocation = IntArray(2)
                toolbar.getLocationOnScreen(toolbarLocation)
                toolbarLocationY = toolbarLocation[1]
                toolbarHeight = toolbar.height
            }
        }
        // A toolbar at y 0 in fullscreen mode means it sits under the hidden status bar, so the
        // status bar height is used as the top offset instead.
        if (toolbarLocationY == 0) {
            val window = requireActivity().window
            val decorView = window.decorView
            val isFullscreen = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN == View.SYSTEM_UI_FLAG_FULLSCREEN
            if (isFullscreen) {
                toolbarLocationY = statusBarHeight
            }
        }
        val orientation = resources.configuration.orientation
        // Throws IllegalStateException when no TOC configuration has arrived from the view model
        // yet.
        val config = checkNotNull(tocConfiguration)
        val style = config.tocStyle
        val showAll = !issuePagerConfiguration.isLocked
        val isToolbarVisible = issuePagerConfiguration.isTocEnabled
        val width: Int
        // && binds tighter than ||. The small width is used when TOC is enabled and the style is
        // SMALL, or LARGE on an unlocked issue. Otherwise the large width is used. Either way the
        // width is capped at the display width.
        if ((style == TocStyle.SMALL || style == TocStyle.LARGE && showAll) && isToolbarVisible) {
            width = Math.min(displayWidth, resources.getDimensionPixelSize(R.dimen.presenter_toc_width_small))
        } else {
            width = Math.min(displayWidth, resources.getDimensionPixelSize(R.dimen.presenter_toc_width_large))
        }
        if (MiscUtils.isPhone(context))
        // Phone device
        {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            // Portrait
            {
                // Phones in portrait use the full display width and the height below the toolbar
                // offset, ignoring the computed width.
                return TocPopupWindow.Size(displayWidth, displayHeight - toolbarLocationY)
            } else
            // Landscape
            {
                return TocPopupWindow.Size(width, displayHeight - toolbarLocationY)
            }
        } else
        // Tablet device
        {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            // Portrait
            {
                // Example: a display height of 2000, toolbar y 50 and toolbar height 100 give
                // min(1300, 1850) = 1300. The popup covers at most 65% of the display height and
                // never extends past the space below the toolbar.
                val maxHeight = (displayHeight * 65 / 100).coerceAtMost(displayHeight - toolbarLocationY - toolbarHeight)
                return TocPopupWindow.Size(width, maxHeight)
            } else
            // Landscape
            {
                return TocPopupWindow.Size(width, displayHeight - toolbarLocationY - toolbarHeight)
            }
        }
    }

    /**
     * Looks up the platform dimension by name and returns 0 when the resource does not exist.
     */
    private val statusBarHeight: Int
        get() {
            var result = 0
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * Excluded pages replace the excluded-page container, and paged content moves the pager. An
     * optional jump target is carried either way. Example: opening paged page p2 from an excluded
     * cover pops the child back stack, removes the cover fragment and sets the pager to p2's
     * position. If p2 is already current, the jump is applied at once and the pages are resumed.
     */
    private fun openContentPage(page: Content, addToBackStack: Boolean, jumpToElementInfo: JumpToElementInfo? = null) {
        val fragmentManager = childFragmentManager
        val contentAdapter = checkNotNull(issuePagerPagesAdapter)
        if (page.isExcludeFromPaging) {
            // Check for already displayed StorytellingFragment
            val excludedPageFragment = fragmentManager.findFragmentById(R.id.container_excluded_page)
            if (excludedPageFragment is StorytellingFragment) {
                val currentContent = excludedPageFragment.content
                // The same excluded page is already showing, so only the element jump is applied
                // and no new fragment or tracking event is created.
                if (currentContent.id == page.id) {
                    if (jumpToElementInfo != null) {
                        excludedPageFragment.navigateToElement(jumpToElementInfo.elementId, jumpToElementInfo.alignment)
                    }
                    return
                }
            }
            val arguments = StorytellingFragment.ContentArguments()
            arguments.setContent(page)
            // The background colour depends on whether issues or articles are presented.
            when (presenterMode) {
                PresenterMode.ISSUES -> {
                    arguments.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.presenter_background_color))
                }
                PresenterMode.ARTICLES -> {
                    arguments.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.kiosk_channel_article_pager_background_color))
                }
            }
            val fragment = storytellingFragmentFactory.createStorytellingFragment(arguments)
            if (jumpToElementInfo != null) {
                // The jump is requested on the new fragment before it is added to the manager.
                fragment.navigateToElement(jumpToElementInfo.elementId, jumpToElementInfo.alignment)
            }
            // Fragment transactions here must run on the main thread; any other thread gets
            // IllegalStateException before anything is committed.
            if (Looper.getMainLooper().thread !== Thread.currentThread()) {
                throw IllegalStateException("Invalid usage: Can only be called from main thread")
            }
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.container_excluded_page, fragment)
            // Pages opened from setIssue pass false, so Back does not return to an empty pager
            // state; other navigation adds the page to the back stack.
            if (addToBackStack) {
                transaction.addToBackStack(BACKSTACK_EXCLUDED_PAGE)
            }
            transaction.commit()

            // Runs the commit at once, so findFragmentById on the excluded-page container sees the
            // new page before the next step, for example in getCurrentContent.
            fragmentManager.executePendingTransactions()
            // The pager pages are paused while an excluded page covers them.
            contentAdapter.onPause()

            // Track the page view of the excluded page
            trackingService.track(PageViewedEvent(contentId, contentName, page))
        } else {
            // indexOf returns -1 when the page is not in the adapter's contents.
            val pagePosition = contentAdapter.contents.indexOf(page)

            if (fragmentManager.backStackEntryCount > 0) {
                // Leaving an excluded or external fragment for a paged page clears the whole child
                // back stack first.
                FragmentUtils.popAllBackStack(fragmentManager)
            }
            // Check for loaded excluded page
            val excludedFragment = fragmentManager.findFragmentById(R.id.container_excluded_page)
            if (excludedFragment != null) {
                // commitNow removes a remaining excluded page synchronously, so later lookups of
                // the container find nothing.
                fragmentManager.beginTransaction().remove(excludedFragment).commitNow()
            }
            val pager = storytellingPagesViewPager
            if (pager != null) {
                // The pager does not change pages here, so the jump goes straight to the fragment
                // held first in the adapter pair and the pages are resumed.
                if (pager.currentItem == pagePosition) {
                    if (jumpToElementInfo != null) {
                        contentAdapter.pair?.first?.navigateToElement(jumpToElementInfo.elementId, jumpToElementInfo.alignment)
                    }
                    contentAdapter.onResume()
                } else {
                    if (jumpToElementInfo != null) {
                        // The jump is handed to the adapter for that position instead of to a
                        // fragment, and the pager is then moved.
                        contentAdapter.setPendingJump(pagePosition, jumpToElementInfo)
                    }
                    pager.currentItem = pagePosition
                }
            }
        }
    }

    /**
     * Shorthand that adds the page to the back stack and has no element to jump to.
     */
    private fun openContentPage(page: Content) {
        openContentPage(page, true, null)
    }

    private fun openContentPage(page: Content, jumpToElementInfo: JumpToElementInfo?) {
        openContentPage(page, true, jumpToElementInfo)
    }

    /**
     * Unknown page indexes only log a warning.
     */
    private fun jumpToPageIndex(pageIndex: Int) {
        val content = issuePagerConfiguration.contentBundle.index.findContentByPageIndex(pageIndex)
        if (content == null) {
            logger.warn(PageIndexNotFoundMessage(pageIndex))
            return
        }
        openContentPage(content)
    }

    /**
     * Example: sharing enabled, paid, no print subscription, 20 pages of which 3 have sharing info
     * gives the multi-page dialog. A single page with sharing shares that page, and 0 shareable
     * pages shares the issue. A print subscription counts every page as shareable. When sharing is
     * enabled but the content is not paid, the current page is shared if it has sharing info, and
     * the issue is shared otherwise.
     */
    private fun handleShareIssueOrPage(issue: BaseIssue, currentContent: Content) {
        val purchaseInfo = viewModel.getPurchaseInfo()
        val allowPrintSubscription = purchaseInfo.isPrintSubscription
        val sharingEnabled = purchaseInfo.isShareEnabled
        if (sharingEnabled && purchaseInfo.isPaid) {
            val paid = purchaseInfo.contentBundle
            val settingsIndex = paid.index
            val countOfPages = paid.index.contents.size
            val contentsWithSharingProperty = if (allowPrintSubscription) {
                countOfPages
            } else {
                settingsIndex.contents.count { it.sharing != null }
            }

            // Only a one-page issue whose single page is shareable skips the multi-page dialog.
            if (countOfPages == 1 && contentsWithSharingProperty == 1) {
                shareContentPage(currentContent, ".")
            } else if (contentsWithSharingProperty > 0) {
                shareMultiPage(currentContent)
            } else {
                shareIssue(issue)
            }

        } else if (sharingEnabled && shareContentPage(currentContent, ".")) {
            // Nothing to do here.
        } else {
            // Share the entire issue.
            shareIssue(issue)
        }
    }

    /**
     * The alias "." means the given content; any other alias is looked up in the paid bundle's
     * index. An empty alias or an unresolved target returns false. The page is shared when it has
     * sharing info or the purchase is a print subscription, and the method then returns true even
     * if opening the share intent fails.
     */
    private fun shareContentPage(content: Content?, pageAlias: String): Boolean {
        val purchaseInfo = viewModel.getPurchaseInfo()
        var targetContent = content
        if (!TextUtils.isEmpty(pageAlias)) {
            if (pageAlias != ".") {
                targetContent = purchaseInfo.contentBundle.index.findContentByAlias(pageAlias)
            }
            if (targetContent != null) {
                val sharing = targetContent.sharing
                val allowPrintSubscription = purchaseInfo.isPrintSubscription

                if (sharing != null || allowPrintSubscription) {
                    openPageShareDialog(sharingManager.getPageShareText(targetContent.id, targetContent.alias, sharing, purchaseInfo.issueId))
                    return true
                }
            }
        }
        return false
    }

    /**
     * The id comes from the purchase info, not from this fragment's contentId. Nothing opens when
     * the sharing manager returns no text.
     */
    private fun shareIssue(issue: BaseIssue) {
        val contentId = viewModel.getPurchaseInfo().contentId
        val contentName = issue.displayName
        sharingManager.getIssueShareText(contentId)?.let {
            openIssueShareDialog(it, contentId, contentName)
        }
    }

    /**
     * A page without an id opens no dialog.
     */
    private fun shareMultiPage(content: Content) {
        val id = content.id
        id?.let {
            openMultiShare(it)
        }
    }

    /**
     * Unlike the menu toggle, the bookmark action URL uses ADD_ALWAYS with the same screenshot,
     * page and state inputs.
     */
    private fun addBookmark() {
        val screenshot = createScreenshot()
        val content = getCurrentContent()
        val storytellingState = getStorytellingState()
        issuePagerPagesAdapter?.issue?.let {
            viewModel.toggleBookmark(it, content, screenshot, BookmarkAction.ADD_ALWAYS, storytellingState)
        }
    }

    private fun openMultiShare(pageId: String) {
        FragmentUtils.showDialogIfAbsent(childFragmentManager, MultiPageShareDialogFragment.TAG, ShareDialogProvider(pageId))
    }

    /**
     * Returns true only when the URL targets this issue and a jump was made or nothing was left to
     * do. Otherwise it returns false, so callers can pass the URL on.
     */
    private fun handleJumpToElementAction(actionUri: Uri): Boolean {
        val actionUrlString = actionUri.toString()
        val openIssueByIdAndPageMatcher = UriPatterns.ISSUE_PAGE_OPEN.matcher(actionUrlString)
        val openIssueByIdMatcher = UriPatterns.ISSUE_OPEN.matcher(actionUrlString)
        // Holds the optional page id captured from the issue-and-page pattern; it stays null for
        // issue-only URLs.
        val targetPageIdTmp = AtomicReference<String?>(null)
        val magazineIdVal: String
        if (openIssueByIdAndPageMatcher.matches()) {
            magazineIdVal = openIssueByIdAndPageMatcher.group(1)
            targetPageIdTmp.set(openIssueByIdAndPageMatcher.group(2))
        } else if (openIssueByIdMatcher.matches()) {
            magazineIdVal = openIssueByIdMatcher.group(1)
        } else {
            return false
        }
        // The issue part may be an alias, which must equal the loaded issue's alias, or "current",
        // or an issue id, which must equal the id converted from this content id.
        val articleMatcher = UriPatterns.ALIAS_PATTERN.matcher(magazineIdVal)
        if (articleMatcher.matches()) {
            val targetArticleId = articleMatcher.group(1)
            val currentArticle = issuePagerPagesAdapter?.issue?.alias
            if (targetArticleId != currentArticle) {
                return false
            }
        } else if ("current" != magazineIdVal) {
            val currentMagazineId = issuePagerConfiguration.contentId
            if (magazineIdVal != IdConverter.toIssueId(currentMagazineId)) {
                return false
            }
        }

        logger.debug(JumpToElementUrlMessage(actionUri))
        // The URI fragment names the element id or alias, and the "align" query parameter sets how
        // it is aligned when jumped to.
        val elementIdOrAlias = actionUri.fragment
        val alignment = JumpToElementAlignment.parse(actionUri.getQueryParameter("align"))
        // Issue-only URLs: "current" is not claimed. With an element they open page index 0 and
        // jump there. Without an element they are not claimed either.
        if (TextUtils.isEmpty(targetPageIdTmp.get())) {
            if ("current" == magazineIdVal) {
                return false
            }
            if (!TextUtils.isEmpty(elementIdOrAlias)) {
                // Open first page of current magazine
                val contentBundle = issuePagerConfiguration.contentBundle
                val index = contentBundle.index
                val content = index.findContentByPageIndex(0)
                if (content != null) {
                    openContentPage(content, JumpToElementInfo.create(elementIdOrAlias, alignment))
                    return true
                }
                logger.warn(UnknownPageJumpUrlMessage(targetPageIdTmp))
            }
        } else {
            val targetPageId = targetPageIdTmp.get()
            // Example: a page group of "current" with URI fragment "hero" jumps to "hero" on the
            // page already shown, without navigating. Without a fragment the URL is claimed and
            // nothing happens.
            if ("current" == targetPageId) {
                if (TextUtils.isEmpty(elementIdOrAlias)) {
                    // nothing to do here
                    return true
                }
                // Jump to element on current page
                jumpToElementInCurrentContentPage(elementIdOrAlias, alignment)
                return true
            }
            val contentBundle = issuePagerConfiguration.contentBundle
            val index = contentBundle.index

            // The page part is tried as an alias (URI-decoded), then as a numeric page index, and
            // finally as a content id.
            val contentAliasMatcher = UriPatterns.ALIAS_PATTERN.matcher(targetPageId)
            val pageIndexMatcher = UriPatterns.INDEX_PATTERN.matcher(targetPageId)

            val content: Content?
            if (contentAliasMatcher.matches()) {
                content = index.findContentByAlias(Uri.decode(contentAliasMatcher.group(1)))
            } else if (pageIndexMatcher.matches()) {
                val pageIndex = Integer.parseInt(pageIndexMatcher.group(1))
                content = index.findContentByPageIndex(pageIndex)
            } else {
                content = index.findContentById(targetPageId)
            }
            if (content != null) {
                // Go to page and jump to element
                openContentPage(content, JumpToElementInfo.create(elementIdOrAlias, alignment))
                return true
            }
            // An unresolved page logs a warning and returns false.
            logger.warn(UnknownPageJumpUrlFallbackMessage(targetPageIdTmp))
        }
        return false
    }

    /**
     * A showing excluded page receives the jump; otherwise the fragment held first in the adapter
     * pair does, and nothing happens when there is no pair.
     */
    private fun jumpToElementInCurrentContentPage(elementId: String?, alignment: JumpToElementAlignment) {
        val fragmentManager = childFragmentManager

        // Check for displayed excluded (modal) page
        val excludedFragment = fragmentManager.findFragmentById(R.id.container_excluded_page)
        if (excludedFragment is StorytellingFragment) {
            excludedFragment.navigateToElement(elementId, alignment)
        } else {
            val pair = issuePagerPagesAdapter?.pair
            pair?.first?.navigateToElement(elementId, alignment)
        }
    }

    /**
     * Unknown ids only log a warning.
     */
    private fun jumpToPage(pageId: String) {
        val content = issuePagerConfiguration.contentBundle.index.findContentById(pageId)
        if (content == null) {
            logger.warn(PageIdNotFoundMessage(pageId))
            return
        }
        openContentPage(content)
    }

    /**
     * Any exception, including a missing activity or no share target, is logged and ignored.
     */
    private fun openPageShareDialog(sharingText: String) {
        try {
            val activity = requireActivity()
            val intent = SharingUtils.getShareIntent(sharingText, activity)
            startActivity(intent)
        } catch (e: Exception) {
            logger.warn { "Could not open page share dialog" }
        }
    }

    /**
     * After the share intent starts, the tracking params of the nearest PresenterFragment ancestor
     * are copied into the ShareEvent with keys upper-cased under Locale.ROOT. If startActivity
     * throws, nothing is tracked.
     */
    private fun openIssueShareDialog(sharingText: String, contentId: String, contentName: String) {
        try {
            val activity = requireActivity()
            val intent = SharingUtils.getShareIntent(sharingText, activity)
            startActivity(intent)
            val params = HashMap<String, String>()
            var presenterFragment: Fragment? = parentFragment
            // Walks up the parent chain until it reaches a PresenterFragment or runs out of
            // parents.
            while (presenterFragment !is PresenterFragment && presenterFragment != null) {
                presenterFragment = presenterFragment.parentFragment
            }
            if (presenterFragment != null) {
                params.putAll((presenterFragment as PresenterFragment).trackingParams)
            }
            val shareEvent = ShareEvent(contentId, contentName)
            for ((key, value) in params) {
                shareEvent.put(key.toUpperCase(Locale.ROOT), value)
            }
            trackingService.track(shareEvent)
        } catch (e: Exception) {
            logger.warn { "Could not open issue share dialog" }
        }
    }

    /**
     * Scheme-less URIs are resolved to local HTML files, and http URIs are shown directly. Both
     * need a PurpleActivity host, and a local path must resolve to a non-blank one; otherwise it
     * returns false. Immersive mode passes false for the three flags derived from !immersiveMode.
     */
    private fun openUrl(uri: Uri, allowOpenExternally: Boolean, immersiveMode: Boolean): Boolean {
        val activity = activity
        if (TextUtils.isEmpty(uri.scheme)) {
            val filePath = UrlUtils.resolveLocalHtml(storytellingContentProvider, uri, true)
            if (filePath != null && !filePath.isBlank() && activity is PurpleActivity) {
                // The !! throws when the adapter is null.
                val issue = issuePagerPagesAdapter!!.issue
                val issueKioskMetaDataBundle = createIssueInfoBundle(issue)
                val navigationOptions = NavigationOptions(issueKioskMetaDataBundle)
                activity.showPageWithOptions(filePath, allowOpenExternally, !immersiveMode, false, !immersiveMode, !immersiveMode, navigationOptions)
                return true
            }
        } else if (UrlUtils.isHttpUri(uri) && activity is PurpleActivity) {
            val issue = issuePagerPagesAdapter!!.issue
            val issueKioskMetaDataBundle = createIssueInfoBundle(issue)
            val navigationOptions = NavigationOptions(issueKioskMetaDataBundle)
            activity.showPageWithOptions(uri.toString(), allowOpenExternally, !immersiveMode, false, !immersiveMode, !immersiveMode, navigationOptions)
            return true
        }
        return false
    }

    /**
     * Empty URLs are ignored.
     */
    private fun openWebUrlExternally(url: String) {
        if (!TextUtils.isEmpty(url)) {
            ActivityUtils.openUrl(activity, url)
        }
    }

    /**
     * A scheme-less URL is replaced by its resolved local file path when one exists; otherwise the
     * raw URL is used. With embeddedMode a BrowserFragment becomes the activity's content
     * fragment, which makes isContentVisible false. Nothing opens when the activity is not a
     * PurpleActivity.
     */
    private fun openInternalUrl(url: String, embeddedMode: Boolean, showTitleBar: Boolean, showAppLogo: Boolean, showStatusBar: Boolean, showNavigation: Boolean, disableAppMenu: Boolean) {
        var resolvedUrl = url
        val uri = Uri.parse(url)
        val currentActivity = activity
        if (TextUtils.isEmpty(uri.scheme)) {
            val filePath = UrlUtils.resolveLocalHtml(storytellingContentProvider, uri, true)
            if (filePath != null && !filePath.isBlank()) {
                resolvedUrl = filePath
            }
        }
        val issue = issuePagerPagesAdapter!!.issue
        val issueKioskMetaDataBundle = createIssueInfoBundle(issue)
        val navigationOptions = NavigationOptions(issueKioskMetaDataBundle)
        if (currentActivity is PurpleActivity) {
            if (embeddedMode) {
                val fragment = BrowserFragment.newInstance(resolvedUrl, null, showTitleBar, showAppLogo, showStatusBar, showNavigation, false, disableAppMenu, navigationOptions)
                currentActivity.setContentFragment(fragment)
            } else {
                currentActivity.showPageWithOptions(resolvedUrl, false, showTitleBar, showAppLogo, showStatusBar, showNavigation, navigationOptions)
            }
        }
    }

    private fun openExternalUrl(url: String) {
        try {
            var uri = Uri.parse(url)
            // The resolved path is parsed with URI.create and must be a file URI for File(URI) to
            // accept it. The file is only shared when it exists, is a regular file and a context
            // is present; otherwise the original URI is used.
            if (TextUtils.isEmpty(uri.scheme)) {
                val context = context
                val filePath = UrlUtils.resolveLocalHtml(storytellingContentProvider, uri, true)
                if (!TextUtils.isEmpty(filePath)) {
                    val file = File(URI.create(filePath))
                    if (file.exists() && file.isFile && context != null) {
                        // Local files are shared through the app's file provider
                        val authority = String.format("%s.contentprovider", context.packageName)
                        uri = ExtendedFileProvider.getUriForFile(context, authority, file)
                    }
                }
            }
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Lets the receiving app read a content URI from the file provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logger.error(e, ExternalUrlOpenErrorMessage(e))
        }
    }

    /**
     * Any open popup is dismissed first, so at most one TOC popup is ever referenced. The size is
     * computed before the location because the location depends on the width.
     */
    private fun openToc() {
        tocPopupWindow?.dismiss()
        tocPopupWindow = null
        presenterContext.presenterFactory.track(TocScreenEvent(contentId, contentName))
        val activity = requireActivity()
        val dimensions = getTocPopupWindowDimensions()
        val location = getTocPopupWindowLocation(dimensions)
        val popupWindow = TocPopupWindow(context, this, contentBundle,
                purpleContentProvider as PurpleContentDataProvider, tocConfiguration, getCurrentContent(), dimensions)
        // The offsets are absolute coordinates inside the activity's content view.
        popupWindow.showAtLocation(activity.findViewById<View>(android.R.id.content), Gravity.NO_GRAVITY, location.x, location.y)
        // Copies the activity's system UI flags, so opening the popup keeps the fullscreen state.
        popupWindow.contentView.systemUiVisibility = activity.window.decorView.systemUiVisibility
        // Dismissal from inside the popup clears the reference, so a later openToc or
        // configuration change does not act on a closed popup.
        popupWindow.setOnDismissListener { tocPopupWindow = null }
        val contentId = issuePagerConfiguration.contentId
        val contentName = issuePagerConfiguration.contentName
        // Locked issues are tracked as a preview TOC opening.
        if (issuePagerConfiguration.isLocked) {
            trackingService.track(PreviewTocOpenedEvent(contentId, contentName))
        } else {
            trackingService.track(TocOpenedEvent(contentId, contentName))
        }
        tocPopupWindow = popupWindow
    }

    /**
     * Logs the error and shows a Snackbar that stays until tapped; tapping OK finishes the whole
     * activity. No Snackbar is shown when there is no view.
     */
    private fun showError(throwable: Throwable) {
        logger.error(throwable, ThrowableErrorMessage(throwable))
        // Show the error in a Snackbar
        view?.let { view ->
            Snackbar.make(view, R.string.storytelling_error_message, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.WHITE)
                .setAction(android.R.string.ok) { requireActivity().finish() }
                .show()
        }
    }

    /**
     * Stores the config and refreshes the TOC item at once, so it can appear before the next menu
     * preparation.
     */
    private fun setTocConfiguration(tocConfiguration: TocConfiguration) {
        this.tocConfiguration = tocConfiguration
        updateTocMenuItem()
    }

    /**
     * The start page is chosen by priority: initial-page argument, then jump extra (both only on a
     * fresh open), then bookmark state, then saved instance state, then the first page. Pages
     * opened here are not added to the back stack. Afterwards IssueOpenedEvent is tracked with the
     * issue's properties.
     */
    private fun setIssue(baseIssue: BaseIssue) {
        val issuePagerPagesAdapter = checkNotNull(issuePagerPagesAdapter)
        val arguments = getRequireArguments(this)
        val intent = requireActivity().intent
        val hasInitialPage = arguments.containsKey(ARG_INITIAL_PAGE)
        val hasJumpToElement = intent.hasExtra("EXTRA_JUMP_TO_ELEMENT")
        makeContentContainerVisible()

        var bookmarkState: ByteArray? = null
        var storytellingState: StorytellingState? = null
        val savedState = savedInstanceState
        // A bookmark is read only on a fresh, unlocked open with no initial page or jump extra. An
        // explicit ARG_BOOKMARK wins over the stored soft bookmark.
        if (!hasInitialPage && !hasJumpToElement && savedState == null && !issuePagerConfiguration.isLocked) {
            if (arguments.containsKey(ARG_BOOKMARK)) {
                bookmarkState = arguments.getParcelable<Bookmark>(ARG_BOOKMARK)?.state
            } else {
                bookmarkState = presenterContext.kioskComponent.app.loadSoftBookmark(contentId)
            }
            if (bookmarkState != null) {
                // A corrupt bookmark is logged and skipped, and selection falls through to the
                // first page.
                try {
                    storytellingState = StorytellingState.deserialize(bookmarkState)
                } catch (e: IOException) {
                    logger.warn(SoftBookmarkErrorMessage(e))
                }
            }
        }

        val index = contentBundle.index
        issuePagerPagesAdapter.setIssue(baseIssue, index)
        storytellingPagesViewPager?.requestLayout()

        val contents = index.contents
        val hasContents = !contents.isEmpty()
        if (hasInitialPage && savedState == null) {
            index.findContentByPageIndex(arguments.getInt(ARG_INITIAL_PAGE, 0))?.let {
                openContentPage(it, false)
            }
        } else if (hasJumpToElement && savedState == null) {
            // Returns early when the extra is absent, which also skips the issue tracking and menu
            // invalidation below.
            val jumpToElementExtra = intent.getStringExtra("EXTRA_JUMP_TO_ELEMENT") ?: return
            handleJumpToElementAction(Uri.parse(jumpToElementExtra))
        } else if (storytellingState != null && storytellingState.containsKey(STATE_CURRENT_PAGE_INDEX)) {
            val content = index.findContentByPageIndex(storytellingState.getLong(STATE_CURRENT_PAGE_INDEX, -1L).toInt())
            if (content != null) {
                openContentPage(content, false)
                // Landing on pager position 0 does not change the pager's item, so no page change
                // fires. onPageSelected(0) is then called by hand to track the page and refresh
                // the menu.
                if (!content.isExcludeFromPaging && issuePagerPagesAdapter.contents.indexOf(content) == 0) {
                    onPageSelected(0)
                }
            }
        } else if (savedState != null && savedState.containsKey(STATE_CURRENT_PAGE_INDEX)) {
            index.findContentByPageIndex(savedState.getLong(STATE_CURRENT_PAGE_INDEX, -1L).toInt())?.let {
                openContentPage(it, false)
            }
        } else if (hasContents && contents[0].isExcludeFromPaging) {
            val page = contents[0]
            openContentPage(page, false)
        } else if (hasContents) {
            // The pager starts at position 0 without a page change, so the first page is tracked
            // by calling the callback directly.
            onPageSelected(0)
        }

        val properties = HashMap<String, String>()
        // Only Issue instances carry properties. Edition properties are copied first, so an issue
        // property with the same name overwrites the edition's value.
        if (baseIssue is Issue) {
            val publication = baseIssue.edition
            val publicationProperties = publication.properties
            if (publicationProperties != null) {
                for (publicationProperty in publicationProperties) {
                    properties[publicationProperty.name] = publicationProperty.value
                }
            }
            val issueProperties = baseIssue.properties
            if (issueProperties != null) {
                for (issueProperty in issueProperties) {
                    properties[issueProperty.name] = issueProperty.value
                }
            }
        }
        trackingService.track(IssueOpenedEvent(contentId, contentName, properties))
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Locked issues always hide the item. Enabling it here lifts the disabled default set in
     * onCreateOptionsMenu.
     */
    private fun setBookmarkMenuItemVisibility(visible: Boolean) {
        bookmarkMenuItem?.let {
            it.isVisible = visible && !issuePagerConfiguration.isLocked
            it.isEnabled = true
        }
    }

    /**
     * This item and showRemoveBookmarkMenuItem swap the icon and title only; visibility is set
     * separately.
     */
    private fun showAddBookmarkMenuItem() {
        bookmarkMenuItem?.let {
            it.setCustomIcon(R.bool.presenter_bookmark_custom_icon_enabled,
                R.drawable.presenter_bookmark_icon, R.drawable.presenter_bookmark_custom_icon)
            it.setTitle(R.string.bookmarks_add_tooltip_android)
        }
    }

    private fun showRemoveBookmarkMenuItem() {
        bookmarkMenuItem?.let {
            it.setCustomIcon(R.bool.presenter_bookmark_custom_icon_enabled,
                R.drawable.ic_action_bookmark_default_active, R.drawable.presenter_bookmark_custom_icon_active)
            it.setTitle(R.string.bookmarks_delete_tooltip_android)
        }
    }

    private fun showBookmarkAddedNotification() {
        showBookmarkNotification(R.string.bookmark_added)
    }

    private fun showBookmarkDeletedNotification() {
        showBookmarkNotification(R.string.bookmark_deleted)
    }

    private fun trackContentUrlOpened(openedActionUrl: String) {
        val content = getCurrentContent()
        val contentId = issuePagerConfiguration.contentId
        val contentName = issuePagerConfiguration.contentName
        trackingService.track(ActionUrlOpenedEvent(openedActionUrl, contentId, contentName, content))
    }

    /**
     * When the boolean resource is true the custom icon is used as it is. Otherwise the default
     * icon is set and then replaced by a copy tinted with the action bar icon colour, which needs
     * the icon just set, hence the !!.
     */
    private fun MenuItem.setCustomIcon(@BoolRes customEnabled: Int, @DrawableRes defaultIcon: Int, @DrawableRes customIcon: Int) {
        if (resources.getBoolean(customEnabled)) {
            setIcon(customIcon)
        } else {
            setIcon(defaultIcon)
            setIcon(DrawableUtils.tintDrawable(requireContext(), icon!!, R.color.app_actionbar_icon_color))
        }
    }

    /**
     * In ISSUES mode the item needs a TOC configuration, TOC enabled and visible content; ARTICLES
     * mode always hides it.
     */
    private fun updateTocMenuItem() {
        openTocMenuItem?.let { menuItem ->
            menuItem.isVisible = when (presenterMode) {
                PresenterMode.ISSUES -> tocConfiguration != null && issuePagerConfiguration.isTocEnabled && isContentVisible()
                // Not available in article mode
                PresenterMode.ARTICLES -> false
            }
        }
    }

    private fun updateShareMenuItem() {
        shareMenuItem?.let { menuItem ->
            val hasSharing = issuePagerConfiguration.isShareEnabled && issuePagerConfiguration.isContentShareIconEnabled
            val isNotLocked = !issuePagerConfiguration.isLocked

            menuItem.isVisible = hasSharing && isNotLocked && isContentVisible()
        }
    }

    /**
     * KLogging supplies the logger used by every logging call in the class.
     */
    companion object : KLogging() {

        /**
         * Argument keys written by newInstance and read by this fragment and by the
         * IssuePagerFragmentModule built from the same bundle.
         */
        const val ARG_BOOKMARK = "ARG_BOOKMARK"
        const val ARG_CONTENT_BUNDLE = "ARG_CONTENT_BUNDLE"
        const val ARG_CONTENT_ID = "ARG_CONTENT_ID"
        const val ARG_CONTENT_NAME = "ARG_CONTENT_NAME"
        const val ARG_CONTENT_SHARE_ICON_DISABLED = "ARG_CONTENT_SHARE_ICON_DISABLED"
        const val ARG_DISABLE_TOC_BUTTON = "ARG_DISABLE_TOC_BUTTON"
        const val ARG_FORCE_CONTENT_SHARING_ENABLED = "ARG_FORCE_CONTENT_SHARING_ENABLED"
        const val ARG_INITIAL_PAGE = "ARG_INITIAL_PAGE"
        const val ARG_ISSUE_ID = "ARG_ISSUE_ID"
        const val ARG_PREVIEW = "ARG_PREVIEW"
        const val ARG_TOC_PAGE_LABELS_ENABLED = "ARG_TOC_PAGE_LABELS_ENABLED"
        const val ARG_TOC_STYLE = "ARG_TOC_STYLE"

        /**
         * Back stack name for excluded pages added by openContentPage.
         */
        private const val BACKSTACK_EXCLUDED_PAGE = "EXCLUDED_PAGE"

        private const val STATE_CONTENT_ID = "STATE_CONTENT_ID"

        /**
         * Shared by StorytellingState captures and the saved view state, so bookmarks, soft
         * bookmarks and saved state all store the page index under the same key.
         */
        private const val STATE_CURRENT_PAGE_INDEX = "STATE_CURRENT_PAGE"

        @JvmStatic
        val BACKSTACK_EXTERNAL_FRAGMENT = "EXTERNAL_FRAGMENT"

        /**
         * Builds the argument bundle the lazy properties and the injected module read.
         * ARG_CONTENT_ID holds the issue URL, the TOC style is stored by ordinal, and ARG_PREVIEW
         * is true when the issue is an IssuePreview.
         */
        fun newInstance(baseIssue: BaseIssue, contentBundle: ContentBundle, disableTocMenuButton: Boolean, tocStyle: TocStyle, tocPageLabelsEnabled: Boolean, isForceContentSharingEnabled: Boolean, contentShareIconDisabled: Boolean, initialPage: Int, bookmark: Bookmark?): IssuePagerFragment {
            val fragment = IssuePagerFragment()
            val arguments = Bundle()
            arguments.putString(ARG_ISSUE_ID, baseIssue.id)
            arguments.putString(ARG_CONTENT_ID, baseIssue.url)
            arguments.putString(ARG_CONTENT_NAME, baseIssue.displayName)
            arguments.putParcelable(ARG_CONTENT_BUNDLE, contentBundle)
            arguments.putBoolean(ARG_DISABLE_TOC_BUTTON, disableTocMenuButton)
            arguments.putInt(ARG_TOC_STYLE, tocStyle.ordinal)
            arguments.putBoolean(ARG_TOC_PAGE_LABELS_ENABLED, tocPageLabelsEnabled)
            arguments.putBoolean(ARG_PREVIEW, baseIssue is IssuePreview)
            arguments.putBoolean(ARG_FORCE_CONTENT_SHARING_ENABLED, isForceContentSharingEnabled)
            arguments.putBoolean(ARG_CONTENT_SHARE_ICON_DISABLED, contentShareIconDisabled)
            // An initialPage of -1 leaves the key out, so setIssue sees no initial page. A null
            // bookmark is likewise left out, and the soft bookmark is used instead.
            if (initialPage != -1) {
                arguments.putInt(ARG_INITIAL_PAGE, initialPage)
            }
            if (bookmark != null) {
                arguments.putParcelable(ARG_BOOKMARK, bookmark)
            }
            fragment.arguments = arguments
            return fragment
        }
    }

}
