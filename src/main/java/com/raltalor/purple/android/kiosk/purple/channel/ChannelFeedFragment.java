/*
 * Shows a kiosk's publications as swipeable pages, with a pull-to-refresh spinner kept in step
 * with the kiosk sync. When kioskFeedLoader reports a catalog, loadChannels zips the filtered
 * publications with the channel layout and tutorial configs off the main thread. showChannels then
 * fills ChannelPagerAdapter, picks the page, applies arrows and indicator for the current
 * orientation and may start a one-time tutorial overlay. currentPage carries the position across
 * refresh, pause, view loss and saved state, and an argument or action URL can jump to a
 * publication id. Listeners added in onStart and onResume are removed in onStop and onPause.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.ToolbarVisibilityListener;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.IssueComparator;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.analytics.preview.ChannelFeedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.preview.PublicationEvent;
import com.raltalor.purple.android.kiosk.purple.tutorial.OverlayConfig;
import com.raltalor.purple.android.kiosk.purple.tutorial.ShowcaseOverlay;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelFeedFragment extends KioskBaseFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ActionUrlHandler, ConnectivityListener, KioskManager.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(ChannelFeedFragment.class);

    /**
     * The id is stored only when non-null; handleArguments later reads and removes it, so a
     * fragment built with null opens at the remembered or first page.
     */
    public static ChannelFeedFragment newInstance(String publicationId) {
        ChannelFeedFragment fragment = new ChannelFeedFragment();
        Bundle args = new Bundle();
        if (publicationId != null) {
            args.putString("ARG_PUBLICATION_ID", publicationId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    ConnectivityMonitor networkMonitor;
    KioskManagerImpl kioskFeedLoader;
    PersistentDataService preferences;
    KioskApplication kioskNavigator;
    StoreManager articleFilter;
    FontManager contentRouter;
    KioskFragmentFactory fragmentFactory;
    ActionUrlManager actionUrlManager;
    ErrorReporter articleCache;
    AppTracker loadingIndicator;

    /**
     * Holds the catalog load subscription from loadChannels; onViewDetached clears it, so a result
     * never reaches a fragment whose pager and buttons were set to null.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * A separate Otto subscriber, registered on mEventBus between onStart and onStop, that
     * forwards ChannelConfigHolder events to openChannelArticle.
     */
    private final OpenArticleSubscriber subscriber = new OpenArticleSubscriber(this);

    private ViewPager pager;
    private CirclePageIndicator pageIndicator;
    private AppCompatImageView prevButton;
    private AppCompatImageView nextButton;
    private SwipeRefreshLayout refreshLayout;

    private ShowcaseOverlay tutorial;
    private ShowcaseView tutorialView;
    private ChannelPagerAdapter adapter;
    private ChannelConfigManager channelsLoader;
    private ChannelTutorialConfigManager articlesLoader;

    /**
     * Page to show after the next load or resume. It is refreshed from the pager on pause, refresh
     * and view loss, restored from saved state, and clamped to the publication range in
     * showChannels.
     */
    private int currentPage;
    /**
     * Pending publication to jump to, taken from the arguments and cleared once showChannels has
     * turned it into currentPage.
     */
    private String publicationId;
    private boolean showArrows;
    /**
     * True once showChannels has run and reset by onRefresh; while false, onResume keeps the
     * spinner instead of laying out, and the page position is not saved.
     */
    private boolean hasLoaded;
    /**
     * Last refreshing value set without force; onResume uses it to bring the spinner back after
     * the view was recreated during a load.
     */
    private boolean refreshing;
    private ChannelConfigPair layoutConfig;
    private OverlayConfig channelFeedConfig;
    /**
     * Stays FADE when TransitionType.fromValue rejects the configured string in onCreate.
     */
    private TransitionType transitionType = TransitionType.FADE;

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ChannelPagerAdapter(this, fragmentFactory);
        channelsLoader = new ChannelConfigManager(getContext(), contentRouter, articleCache);
        // Both config managers restore from the same bundle they write to in onSaveInstanceState;
        // on first creation savedInstanceState is null.
        channelsLoader.onRestoreInstanceState(savedInstanceState);
        articlesLoader = new ChannelTutorialConfigManager(getContext(), contentRouter, articleCache);
        articlesLoader.onRestoreInstanceState(savedInstanceState);
        String transitionTypeString = this.getResources().getString(AppResources.StringResources.channel_article_transition);
        // An invalid resource value only logs a warning and keeps the FADE default instead of
        // failing creation.
        try {
            this.transitionType = TransitionType.fromValue(transitionTypeString);
        } catch (IllegalArgumentException ex) {
            LOG.warn("Invalid value for channel article transition: {}", transitionTypeString);
        }
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_channel_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = ViewUtils.findView(view, AppResources.ViewIds.pager_channels);
        pager.setPageMargin(0);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);

        pageIndicator = ViewUtils.findView(view, AppResources.ViewIds.channel_page_indicator);
        pageIndicator.setSnap(true);
        pageIndicator.setViewPager(pager);

        prevButton = ViewUtils.findView(view, AppResources.ViewIds.channel_prev_button);
        prevButton.setOnClickListener(this);
        nextButton = ViewUtils.findView(view, AppResources.ViewIds.channel_next_button);
        nextButton.setOnClickListener(this);

        Context context = getContext();
        ColorUtils2.tintDrawable(context, prevButton.getDrawable(), AppResources.ColorIds.kiosk_channel_feed_page_arrow_color);
        ColorUtils2.tintDrawable(context, nextButton.getDrawable(), AppResources.ColorIds.kiosk_channel_feed_page_arrow_color);

        SwipeRefreshLayout swipeRefreshLayout = ViewUtils.findView(view, AppResources.ViewIds.swipeRefreshLayout);
        // The threshold is 200 dp converted to pixels; with density 2.0 a pull must travel 400 px
        // to trigger onRefresh.
        swipeRefreshLayout.setDistanceToTriggerSync((int) (200 * this.getResources().getDisplayMetrics().density));
        swipeRefreshLayout.setColorSchemeResources(AppResources.ColorIds.kiosk_progress_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is switched on after the layout is attached, showing loading until
        // the first catalog arrives.
        swipeRefreshLayout.post(() -> startRefreshing(swipeRefreshLayout));
        refreshLayout = swipeRefreshLayout;
    }

    private static void startRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onSaveViewState writes this key only after a load, so when it is absent currentPage
        // keeps its value.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("state_current_publication")) {
                currentPage = savedInstanceState.getInt("state_current_publication");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mEventBus.register(subscriber);
        kioskFeedLoader.addListener(this);
        networkMonitor.registerConnectivityListener(this);

        // Runs on every start so an id put into the arguments while stopped is applied;
        // onArgumentsChanged does the same while running.
        handleArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        actionUrlManager.addActionUrlHandler(this);
        // If nothing is loaded yet but a load is known to be running, the spinner is shown again
        // when the recreated layout lost it. Once loaded, the spinner stops, arrows and indicator
        // are reapplied (they may differ after rotation), and the current page is reselected to
        // refresh arrow visibility, subtitle and events.
        if (!hasLoaded && refreshing && !refreshLayout.isRefreshing()) {
            setRefreshingState(true, false);
        } else if (hasLoaded) {
            setRefreshingState(false, false);
            updateLayout();
            // show arrows
            onPageSelected(pager.getCurrentItem());
        }
        MenuManager menuManager = kioskNavigator.getMenu();
        if (menuManager != null) {
            menuManager.removeItem("purple://kiosk/feed/open");
        }
        // The loadingIndicator follows the user visible hint here and in setUserVisibleHint, and
        // is hidden in onPause.
        setLoadingIndicatorVisible(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setLoadingIndicatorVisible(isVisibleToUser);
    }

    @Override
    public void onPause() {
        setLoadingIndicatorVisible(false);
        // Saved before the pager may be destroyed so a later load or resume returns to the same
        // page.
        currentPage = pager.getCurrentItem();
        actionUrlManager.removeActionUrlHandler(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        kioskFeedLoader.removeListener(this);
        mEventBus.unregister(subscriber);
        networkMonitor.unregisterConnectivityListener(this);
        super.onStop();
    }

    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        // Only a loaded pager's position is saved; before the first load the pager has no pages,
        // so its index is not kept.
        if (pager != null && hasLoaded) {
            outState.putInt("state_current_publication", pager.getCurrentItem());
        }
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        // Dropping the subscription first stops onChannelsLoaded from touching the view fields
        // that are nulled below.
        disposables.clear();
        if (tutorial != null) {
            tutorial.hide();
            tutorial = null;
        }
        if (pager != null) {
            // Kept in currentPage so the next view starts on the same page once showChannels runs.
            currentPage = pager.getCurrentItem();
            pager.removeOnPageChangeListener(this);
            pager = null;
        }
        pageIndicator = null;
        if (prevButton != null) {
            prevButton.setOnClickListener(null);
            prevButton = null;
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
            nextButton = null;
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (channelsLoader != null) {
            channelsLoader.onSaveInstanceState(outState);
        }
        if (articlesLoader != null) {
            articlesLoader.onSaveInstanceState(outState);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return new ActionBarConfig(true, false, false, "", true, false, true, true);
    }

    @Override
    public void onClick(View v) {
        // Stepping is bounded by the adapter's count, so next on the last page and previous on
        // page 0 do nothing.
        int currentPage = pager.getCurrentItem();
        if (v.equals(nextButton)) {
            if (currentPage < adapter.getCount() - 1) {
                pager.setCurrentItem(currentPage + 1);
            }
        } else if (v.equals(prevButton)) {
            if (currentPage > 0) {
                pager.setCurrentItem(currentPage - 1);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Empty before the first load and for a channel with no publications; then no events are
        // posted and the subtitle is left as it is.
        List<Publication2> data = adapter.getCurrentPrimaryItemField2();
        if (!data.isEmpty()) {
            Publication2 publication = data.get(position);
            KioskEventBus kiosk = this.kioskNavigator.getKiosk();
            if (kiosk != null) {
                kiosk.post(new PublicationEvent(publication));
                kiosk.post(new ChannelFeedEvent(publication));
            }
            AppCompatActivity activity = ActivityUtils.getAppCompatActivity(this);
            if (activity instanceof ToolbarHost) {
                ((ToolbarHost) activity).setSubtitle(publication.getDisplayName());
            }
        }
        // Applies only when the orientation's config enables arrows. Previous hides on page 0 and
        // next hides on the last page; e.g. with 3 publications on page 2, next is gone and
        // previous is visible. With no publications, size minus one is -1, so next hides too.
        if (showArrows) {
            prevButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            nextButton.setVisibility(position >= data.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Pull-to-refresh works only while the pager is idle and the device is online, so a
        // vertical pull during a horizontal swipe cannot start a sync.
        this.refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE && this.networkMonitor.isConnected());
    }

    @Override
    public void onRefresh() {
        // Offline pulls do nothing; the layout is also disabled offline by onNetworkDisconnected
        // and setRefreshingState.
        if (networkMonitor.isConnected()) {
            if (pager != null) {
                // Remembering the page and clearing hasLoaded lets showChannels return to this
                // page when the refreshed catalog arrives through onIssueUpdated.
                currentPage = pager.getCurrentItem();
            }
            hasLoaded = false;
            kioskFeedLoader.refresh();
        }
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCancelled() {
        setRefreshingState(true, false);
    }

    @Override
    public void onCompleted() {
        setRefreshingState(false, false);
    }

    @Override
    public void onError(KioskManager.ErrorType errorType, Exception exception, Catalog catalog, boolean fullSync) {
        setRefreshingState(false, false);
    }

    @Override
    public void onStarted() {
        setRefreshingState(true, false);
    }

    @Override
    public void onIssueUpdated(Catalog catalog, boolean fullSync) {
        // Every catalog update rebuilds the pages through loadChannels.
        loadPublications(catalog);
    }

    @Override
    public void onNetworkConnected(NetworkType networkType) {
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onNetworkDisconnected() {
        // Stops any spinner and blocks pull-to-refresh until onNetworkConnected enables it again.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
    }

    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        Uri actionUrlUri = actionUrl.getUri();
        String actionUrlString = actionUrlUri.toString();
        // The whole URL string must match PUBLICATION_OPEN, and its first group is taken as the
        // publication id. The URL counts as handled, and the pager jumps, only when that id is
        // among the loaded publications.
        Matcher matcher = PUBLICATION_OPEN.matcher(actionUrlString);
        if (matcher.matches()) {
            String publicationId = matcher.group(1);
            List<Publication2> publications = adapter.getCurrentPrimaryItemField2();
            int publicationIndex = IssueUtils.indexOfPublication(publications, publicationId);
            if (publicationIndex != -1) {
                pager.setCurrentItem(publicationIndex);
                return true;
            }
        }
        return false;
    }

    protected void openChannelArticle(ChannelConfigHolder configHolder) {
        // While the tutorial overlay view is visible, requests to open a channel article are
        // dropped.
        boolean tutorialShown = tutorialView != null && tutorialView.getVisibility() == View.VISIBLE;
        if (tutorialShown) {
            // don't open channel teaser if tutorial is visible
            return;
        }
        Issue issue = configHolder.getChannelConfig();
        // Free issues, and paid issues the user can access, open the article pages; any other paid
        // issue opens the home fragment instead.
        boolean openChannelArticlePage = !issue.isPaid() || IssueUtils.hasArticleAccess(articleFilter, issue);
        if (openChannelArticlePage) {
            openChannelArticlePage(issue);
        } else {
            kioskNavigator.openFragment(fragmentFactory.createHomeFragment());
        }
    }

    @Override
    public void onArgumentsChanged() {
        handleArguments();
    }

    private void setLoadingIndicatorVisible(boolean visible) {
        if (visible) {
            loadingIndicator.show();
        } else {
            loadingIndicator.hide();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void handleArguments() {
        Bundle args = getArguments();
        // The id is removed from the arguments once read, so a later onStart does not jump again.
        // If the adapter already holds publications, they are shown again at once with the last
        // layout and tutorial configs; otherwise the id waits in publicationId for the next
        // showChannels.
        boolean hasPublicationId = args.containsKey("ARG_PUBLICATION_ID");
        if (hasPublicationId) {
            publicationId = args.getString("ARG_PUBLICATION_ID");
            args.remove("ARG_PUBLICATION_ID");
            List<Publication2> publications = new ArrayList<>(adapter.getCurrentPrimaryItemField2());
            if (!publications.isEmpty()) {
                showChannels(publications, layoutConfig, channelFeedConfig);
            }
        }
    }

    private void loadPublications(Catalog catalog) {
        if (catalog != null) {
            loadChannels(catalog.getPublications());
        } else {
            LOG.warn("loadPublications: kiosk is null");
        }
    }

    private void loadChannels(List<Publication2> publications) {
        io.reactivex.Observable<ChannelConfigPair> channelSource = channelsLoader.getChannelConfig();
        io.reactivex.Observable tutorialSource = articlesLoader.getTutorialConfig();
        io.reactivex.Observable<List<Publication2>> publicationsSource = IssueUtils.loadFilteredPublications(publications, true, articleFilter);
        // zip pairs the first item of each of the three sources into a ChannelLoadResult, and
        // firstOrError takes only that first result, failing if a source completes empty. The work
        // runs on the io scheduler, results arrive on the main thread, and failures are only
        // logged.
        disposables.add(io.reactivex.Observable.zip(publicationsSource, channelSource, tutorialSource, ChannelLoadResult::new)
                .firstOrError()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChannelLoadResult>) this::onChannelsLoaded,
                        (io.reactivex.functions.Consumer<Throwable>) ChannelFeedFragment::logLoadError));
    }

    /**
     * A missing tutorial config becomes null, which showTutorial treats as no tutorial.
     */
    private void onChannelsLoaded(ChannelLoadResult event) throws Exception {
        //noinspection ConstantConditions
        showChannels(event.getPublications(), event.getChannelConfig(), (OverlayConfig) event.getTutorialConfig().orNull());
    }

    private static void logLoadError(Throwable error) throws Exception {
        LOG.warn("Failed to load channels: {}", error);
    }

    /**
     * Stores both configs for later handleArguments and onResume calls, stops the spinner through
     * setRefreshingState, then fills the adapter and selects the page.
     */
    void showChannels(List<Publication2> publications, ChannelConfigPair layoutConfig, OverlayConfig tutorialConfig) {
        this.layoutConfig = layoutConfig;
        this.channelFeedConfig = tutorialConfig;
        setRefreshingState(false, false);

        hasLoaded = true;
        // A pending publication id overrides the remembered page and is consumed here.
        if (publicationId != null) {
            currentPage = IssueUtils.indexOfPublication(publications, publicationId);
            publicationId = null;
        }
        // Clamps to the valid range: with 3 publications and currentPage 5, page is max(0, min(2,
        // 5)) = 2. With none, min(-1, x) is at most -1, so page becomes 0; a negative currentPage
        // also becomes 0.
        int page = Math.max(0, Math.min(publications.size() - 1, currentPage));
        adapter.setPublications(publications, layoutConfig);
        updateLayout();
        // setCurrentItem does not report a page that is already current, so onPageSelected is
        // called directly to post events and set the subtitle and arrows.
        pager.setCurrentItem(page);
        // trigger events
        onPageSelected(page);
        // The tutorial is offered only when at least one publication page exists.
        if (!publications.isEmpty()) {
            showTutorial();
        }
    }

    private void updateLayout() {
        final int pageCount = adapter.getCount();
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Arrows and indicator come from the landscape or portrait half of layoutConfig, matching
        // the current orientation.
        ChannelConfig channelConfig = isLandscape ? this.layoutConfig.getLandscape() : this.layoutConfig.getPortrait();
        showArrows = channelConfig.pageArrowsEnabled;
        // A single page never gets an indicator; e.g. an empty channel has a count of 1, so the
        // indicator stays hidden.
        boolean showIndicator = channelConfig.pageIndicatorsEnabled && pageCount > 1;
        pageIndicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageIndicator.getLayoutParams();
        // The alignment strings center, left and right map to layout rules; any other value,
        // including null, centers the indicator.
        if ("center".equals(channelConfig.pageIndicatorAlignment)) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ("left".equals(channelConfig.pageIndicatorAlignment)) {
            //noinspection deprecation
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ("right".equals(channelConfig.pageIndicatorAlignment)) {
            //noinspection deprecation
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // requestLayout is needed for the changed rules to take effect.
        pageIndicator.requestLayout();
    }

    private void showTutorial() {
        // tutorialView is never cleared in this class once set, so the overlay is shown at most
        // once per fragment instance.
        if (tutorialView != null) {
            return;
        }

        // Requires the help overlay resource flag, a tutorial config from the last load and no
        // stored finished flag; markTutorialFinished writes that flag when the overlay reports
        // completion.
        boolean tutorialEnabled = getResources().getBoolean(AppResources.BoolResources.kiosk_help_overlays_enabled) && channelFeedConfig != null;
        boolean tutorialFinished = preferences.restore(AppResources.StringResources.pref_kiosk_channel_feed_tutorial_finished, false);
        if (tutorialEnabled && !tutorialFinished) {
            FragmentActivity activity = getActivity();
            if (activity instanceof ToolbarVisibilityListener) {
                ((ToolbarVisibilityListener) activity).isToolbarShown();
            }
            tutorial = new ShowcaseOverlay(activity, channelFeedConfig, this::markTutorialFinished);
            tutorialView = tutorial.show();
        }
    }

    private void markTutorialFinished() {
        preferences.store(AppResources.StringResources.pref_kiosk_channel_feed_tutorial_finished, true);
        tutorial = null;
    }

    private void openChannelArticlePage(Issue channel) {
        Bundle extras = IssueUtils.createChannelBundle(channel, null, null);
        boolean multiChannel = this.getResources().getBoolean(AppResources.BoolResources.presenter_channel_article_paging_enabled);
        final List<String> ids;
        if (multiChannel) {
            // With paging enabled, the viewer gets the ids of the edition's categories that are
            // available and accessible, ordered by IssueComparator; otherwise it gets only this
            // channel. Either way the channel's own id is the one opened.
            Iterable<Issue> editionWindow = kotlin.collections.CollectionsKt.filter(kotlin.collections.CollectionsKt.filter(channel.getEdition().getCategories(),
                    (kotlin.jvm.functions.Function1<Issue, Boolean>) IssueUtils::isArticleAvailable),
                    (kotlin.jvm.functions.Function1<Issue, Boolean>) article -> IssueUtils.hasArticleAccess(articleFilter, article));
            Iterable<Issue> sortedEditionWindow = kotlin.collections.CollectionsKt.sortedWith(editionWindow, IssueComparator.INSTANCE);
            ids = kotlin.collections.CollectionsKt.map(sortedEditionWindow, Issue::getId2);
        } else {
            ids = Collections.singletonList(channel.getId2());
        }
        kioskNavigator.openContents(ids, channel.getId2(), extras, transitionType);
        // force is true, so only the spinner is updated; the stored refreshing flag and
        // pull-to-refresh enablement stay as they were.
        setRefreshingState(false, true);
    }

    /**
     * The spinner change is posted to the layout's message queue. Without force, the flag is kept
     * for onResume, and when stopping, pull-to-refresh is enabled again only if the device is
     * online.
     */
    private void setRefreshingState(final boolean refreshing, final boolean force) {
        final SwipeRefreshLayout swipeRefreshLayout = refreshLayout;
        swipeRefreshLayout.post(() -> setRefreshingIndicator(swipeRefreshLayout, refreshing));
        if (!force) {
            this.refreshing = refreshing;
            if (!refreshing) {
                this.refreshLayout.setEnabled(networkMonitor.isConnected());
            }
        }
    }

    private void setRefreshingIndicator(SwipeRefreshLayout swipeRefreshLayout, boolean refreshing) {
        // The spinner keeps running while kioskFeedLoader reports a sync in progress, even when
        // asked to stop.
        swipeRefreshLayout.setRefreshing(kioskFeedLoader.isSyncInProgress() || refreshing);
    }

    private static final class OpenArticleSubscriber {
        private final ChannelFeedFragment subscriber;

        private OpenArticleSubscriber(ChannelFeedFragment subscriber) {
            this.subscriber = subscriber;
        }

        @com.squareup.otto.Subscribe
        public void onOpenChannelArticle(ChannelConfigHolder configHolder) {
            subscriber.openChannelArticle(configHolder);
        }
    }

}
