/*
 * Shows the kiosk search results for one phrase and reacts to taps on matching issue pages.
 * Injection runs through a search component built with the phrase and, when the parent fragment is
 * a search host, its current issue id. A view model stored under a per-instance random key sends
 * states that switch the view between progress, error-with-retry and the result list, and an
 * Initial state starts the search. Taps on page results pass from the adapter through LiveData to
 * one handler, which shows a not-available dialog or a paid-issue dialog, or opens the page. A
 * confirmed not-available dialog reloads the catalog and then either deletes the purchased issue's
 * content or opens its purchase screen.
 */
package com.raltalor.purple.android.kiosk.purple.search

import android.app.Activity
import android.arch.lifecycle.LiveDataReactiveStreams
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.ActionBarConfig
import com.raltalor.purple.android.app.TransitionType
import com.raltalor.purple.android.app.menu.AppMenuManager
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.PresenterSearchFragmentHost
import com.raltalor.purple.android.app.purple.extensions.IssueExtensionsKt
import com.raltalor.purple.android.app.purple.PurpleApplication
import com.raltalor.purple.android.commons.DialogResultListener
import com.raltalor.purple.android.commons.f.LiveDataExtensions
import com.raltalor.purple.android.kiosk.IssueStorage
import com.raltalor.purple.android.kiosk.IssueState
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.StoreManager
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskContextComponent
import com.raltalor.purple.android.kiosk.purple.IssueInfoViewHost
import com.raltalor.purple.android.kiosk.purple.IssueUtils
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory
import com.raltalor.purple.android.kiosk.purple.KioskModule
import com.raltalor.purple.android.kiosk.purple.SearchFragmentComponent
import com.raltalor.purple.android.kiosk.purple.PaidIssueDialogFragment
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl
import com.raltalor.purple.android.kiosk.purple.tracking.events.issue.IssueOpenedEvent
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult
import com.raltalor.purple.android.kiosk.purple.model.network.IssuePageResult
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_kiosk_search.*
import mu.KLogging
import java.util.UUID
import javax.inject.Inject

class KioskSearchFragment : KioskBaseFragment(true), View.OnClickListener,
    DialogResultListener, IssueInfoViewHost {

    @Inject
    lateinit var kioskManager: KioskManagerImpl

    @Inject
    lateinit var issueContentManager: IssueStorage

    @Inject
    lateinit var kioskContext: KioskContext

    @Inject
    lateinit var kioskPurchasesManager: StoreManager

    @Inject
    lateinit var kioskFragmentFactory: KioskFragmentFactory

    @Inject
    lateinit var appMenuManager: AppMenuManager

    @Inject
    lateinit var kioskConfigurationManager: KioskAppConfig

    /**
     * Assigned in performInjection, before inject(this) fills the fields above, so nothing here
     * may read it earlier.
     */
    private lateinit var searchFragmentComponent: SearchFragmentComponent

    /**
     * Created on first use, which needs the fragment attached (context!!) and appMenuManager
     * already injected; onCreate reaches it through pageResultClicks.
     */
    private val searchResultAdapter by lazy {
        SearchResultAdapter(context!!, appMenuManager, this)
    }

    /**
     * Random UUID written by newInstance; used below as the key of the view model, so two search
     * fragments in the same owner never share one.
     */
    private val searchId by lazy {
        getRequireArguments(this).getString(ARG_ID)
    }

    private val searchPhrase by lazy {
        getRequireArguments(this).getString(ARG_SEARCH_PHRASE)
    }

    /**
     * The view model store returns the instance already held under searchId, so the search state
     * outlives view recreation instead of restarting.
     */
    private val searchViewModel: KioskSearchFragmentViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)
            .get(searchId, KioskSearchFragmentViewModel::class.java)
    }

    /**
     * Only cleared, never disposed, so the same container takes the new state subscription each
     * time the view is recreated.
     */
    private val searchSubscription = CompositeDisposable()

    override fun createKioskContextActivityComponent(
        parentFragment: Fragment?,
        context: Context
    ): PurpleKioskContextActivityComponent {

        // Builds the activity component from the kiosk application's context component, bound to
        // this fragment's activity and fragment manager, when the application provides one;
        // otherwise the base class builds it.
        if (context.applicationContext is PurpleApplication) {
            val kioskApplication = (context.applicationContext as PurpleApplication).kioskApplication
            if (kioskApplication is HasPurpleKioskContextComponent) {
                val parent = kioskApplication.contextComponent
                return parent
                    .activityComponentBuilder()
                    .activity(requireActivity())
                    .kioskModule(KioskModule(activity, fragmentManager))
                    .build()
            }
        }
        return super.createKioskContextActivityComponent(parentFragment, context)
    }

    override fun getIssueInfoViewBinder(): IssueInfoViewHost.IssueInfoViewBinder =
        IssueInfoViewHost.IssueInfoViewBinder.of(this)

    override fun performInjection(component: PurpleKioskContextActivityComponent) {
        // When the parent is not a search host, issueId stays null and the component is bound with
        // a null current issue id.
        val parent = parentFragment as? PresenterSearchFragmentHost
        val issueId = parent?.getCurrentIssueId()

        searchFragmentComponent =
            component.searchFragmentComponentBuilder().bindSearchPhrase(searchPhrase).bindCurrentIssueId(issueId).build()
        searchFragmentComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clicks become a Flowable that keeps only the latest item under backpressure, then
        // LiveData tied to this fragment's lifecycle; null values are skipped before handling.
        LiveDataExtensions.observeWith(LiveDataReactiveStreams.fromPublisher(
            searchResultAdapter.pageResultClicks().toFlowable(BackpressureStrategy.LATEST)
        ), this) {
                if (it != null) {
                    onPageResultItemClicked(it)
                }
            }
    }

    override fun onCustomCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_kiosk_search,
            container,
            false
        )
    }

    @Suppress("ComplexMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = recycler_search_results

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = searchResultAdapter

        btn_retry.setOnClickListener(this)

        // Stays hidden until a Results state reports an empty list.
        txt_empty_search_result_view.visibility = View.GONE

        // Initial asks the view model to start; Offline and Error both show the retry container
        // and differ only in message text.
        searchSubscription += searchViewModel.searchState.subscribe({
            when (it) {
                KioskSearchFragmentViewModel.State.Initial -> {
                    searchViewModel.start()
                }
                KioskSearchFragmentViewModel.State.Loading -> {
                    showLoading()
                }
                KioskSearchFragmentViewModel.State.Offline -> {
                    showError(true)
                }
                is KioskSearchFragmentViewModel.State.Results -> {
                    showSearchResults(it.items)
                }
                is KioskSearchFragmentViewModel.State.Error -> {
                    showError(false)
                }
            }
        }, { throwable -> logger.error(throwable) { "Error while observing search state: ${throwable.message}" } })

        // Restores the scroll position written by onSaveViewState under the same key.
        if (savedInstanceState != null) {
            val layoutManager = recycler_search_results.layoutManager
            layoutManager?.onRestoreInstanceState(savedInstanceState.getParcelable(STATE_RECYCLER_LAYOUT_MANAGER))
        }
    }

    override fun onSaveViewState(outState: Bundle) {
        super.onSaveViewState(outState)

        val layoutManager = recycler_search_results.layoutManager
        if (layoutManager != null) {
            outState.putParcelable(STATE_RECYCLER_LAYOUT_MANAGER, layoutManager.onSaveInstanceState())
        }
    }

    override fun onRemoveViewReferences() {
        super.onRemoveViewReferences()
        // Stops state updates from reaching views that are being released; the next onViewCreated
        // subscribes again.
        searchSubscription.clear()
    }

    override fun getActionBarConfig(): ActionBarConfig? {
        // Example: with state Results and phrase "bike", the title uses the results-for string
        // with "bike"; while loading, or with an empty phrase, it falls back to the plain search
        // title.
        val title =
            if (searchViewModel.state is KioskSearchFragmentViewModel.State.Results && !TextUtils.isEmpty(searchPhrase)) {
                getString(R.string.search_results_for_android, searchPhrase)
            } else {
                getString(R.string.search_for)
            }
        return ActionBarConfig(
            true,
            false,
            false,
            title,
            false,
            false,
            true,
            false
        )
    }

    @Suppress("ComplexMethod")
    override fun onDialogResult(
        fragment: DialogFragment,
        resultCode: Int
    ) {
        // Any other dialog, or any result other than RESULT_OK, is ignored.
        if (fragment is IssueNotAvailableDialogFragment && resultCode == Activity.RESULT_OK) {
            val issueId = fragment.issueId
            // Loads the catalog on the io scheduler and handles it on the main thread; the issue
            // is looked up again by id from the dialog, and failures go to DismissErrorHandler
            // with the same dialog and result code.
            kioskManager.loadKiosk().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ catalog: Catalog ->
                    val issue = IssueUtils.findIssueById(catalog, issueId)
                    // A purchased issue has its stored content deleted; an unpurchased one opens
                    // the purchase screen for its url.
                    if (kioskPurchasesManager.isPurchased(issue)) {
                        issueContentManager.deleteIssue(issue)
                    } else {
                        val purchaseFragment =
                            kioskFragmentFactory.createPurchaseFragment(issue!!.url, false)
                        kioskContext.openFragment(purchaseFragment)
                    }
                }, DismissErrorHandler(fragment, resultCode))
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_retry) {
            // Retry restarts the search through the view model, which then reports Loading or a
            // new result.
            searchViewModel.start()
        }
    }

    private fun showLoading() {
        // Only the retry container is hidden here; the empty-results text keeps its last
        // visibility.
        container_retry.visibility = View.GONE
        progress_search.visibility = View.VISIBLE
    }

    private fun showSearchResults(searchResults: List<DisplayableSearchResult>) {
        val title = getString(
            R.string.search_results_for_android,
            searchPhrase
        )
        // Sets the activity title directly, even when the phrase is empty, unlike
        // getActionBarConfig.
        requireActivity().title = title

        progress_search.visibility = View.GONE

        if (searchResults.isEmpty()) {
            txt_empty_search_result_view.visibility = View.VISIBLE
        } else {
            txt_empty_search_result_view.visibility = View.GONE
        }

        // Handing the list to the adapter is what refreshes the rows.
        searchResultAdapter.data = searchResults
    }

    private fun showError(offline: Boolean) {
        // The offline flag chooses between the offline message and the generic one; both show the
        // retry button.
        if (offline) {
            txt_error_message.setText(R.string.kiosk_search_error_offline)
        } else {
            txt_error_message.setText(R.string.search_error_unknown)
        }
        progress_search.visibility = View.GONE
        container_retry.visibility = View.VISIBLE
    }

    /**
     * Example: a paid issue that is downloaded but not bought shows the paid dialog; the same
     * issue not downloaded and in DOWNLOAD_QUEUED does nothing; not downloaded and idle shows the
     * not-available dialog.
     */
    private fun onPageResultItemClicked(pageResult: IssuePageResult) {
        val issue = pageResult.issueSearchResult.source
        val paid = issue.isPaid
        val alreadyPurchased = kioskPurchasesManager.isPurchased(issue)
        val issueState = issueContentManager.getIssueState(issue)
        // Only CURRENT counts as downloaded; DOWNLOADING, DOWNLOAD_QUEUED and POST_PROCESSING
        // count as in progress.
        val downloaded = issueState === IssueState.CURRENT
        val downloading = (issueState === IssueState.DOWNLOADING
            || issueState === IssueState.DOWNLOAD_QUEUED
            || issueState === IssueState.POST_PROCESSING)
        val isChannelArticle = IssueUtils.isChannel(issue)
        // Channel articles skip the download check and go straight to the paid check.
        if (!downloaded && !isChannelArticle) {
            if (downloading) {
                // do nothing
            } else {
                val fragment =
                    IssueNotAvailableDialogFragment.newInstance(issue, alreadyPurchased)
                fragment.show(childFragmentManager, IssueNotAvailableDialogFragment.TAG)
            }
        } else {
            if (paid && !alreadyPurchased) {
                val fragment = PaidIssueDialogFragment.newInstance(
                    issue, false,
                    IssueExtensionsKt.purchaseOptionsAvailable(issue, kioskConfigurationManager)
                )
                fragment.show(childFragmentManager, PaidIssueDialogFragment.TAG)
            } else {
                val pageIndex = pageResult.index
                val parent = parentFragment
                // The host gets the first chance to open the page; when it returns true, kiosk
                // navigation and the tracking event below are skipped.
                if (parent is PresenterSearchFragmentHost &&
                    parent.openIssuePage(pageResult.issueSearchResult.source, pageIndex)
                ) {
                    return
                }
                val bundle: Bundle
                // Channel articles and issues need different bundles, each carrying the page index
                // to open at.
                if (isChannelArticle) {
                    bundle = IssueUtils.createChannelBundle(issue, pageIndex, null)
                } else {
                    bundle = IssueUtils.createIssueBundle(issue, pageIndex)
                }
                kioskContext.openContent(
                    issue.id,
                    bundle,
                    TransitionType.FADE
                )
                // The opened event is posted only when getKiosk returns a value.
                val trackingContext = kioskContext.getKiosk()
                if (trackingContext != null) {
                    trackingContext.post(IssueOpenedEvent(issue))
                }
            }
        }
    }

    /**
     * The companion also provides the logger used for state subscription errors.
     */
    companion object : KLogging() {
        private const val ARG_ID = "ARG_ID"
        private const val ARG_SEARCH_PHRASE = "ARG_SEARCH_PHRASE"
        private const val STATE_RECYCLER_LAYOUT_MANAGER = "RECYCLER_LAYOUT_MANAGER"

        /**
         * Each call stores a fresh UUID, so every new search gets its own view model, and the
         * phrase is kept in the arguments for the lazy reads and the component binding.
         */
        fun newInstance(searchPhrase: String): KioskSearchFragment {
            val fragment = KioskSearchFragment()

            val args = Bundle()
            args.putString(ARG_ID, UUID.randomUUID().toString())
            args.putString(ARG_SEARCH_PHRASE, searchPhrase)
            fragment.arguments = args
            return fragment
        }
    }
}
