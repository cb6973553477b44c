/*
 * Shows the issues of the selected publication in a column grid, with a publication spinner in the
 * toolbar, pull-to-refresh and an optional promo header that slides with the list. The view model
 * pushes publications, issues, refresh state and promo content through observed LiveData, and each
 * value is routed to one update method. Listeners are added in onStart and onResume and removed in
 * the matching onStop and onPause. Navigation arguments and stored activity results are consumed
 * once in onResume. Each new issues state, and each return to visibility, posts analytics events
 * on the event bus.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.BillingCallbacks;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.navigation.Action;
import com.raltalor.purple.android.kiosk.purple.navigation.ActionContext;
import com.raltalor.purple.android.kiosk.purple.analytics.preview.PublicationEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.preview.ShowFreeAction;
import com.raltalor.purple.android.kiosk.purple.analytics.preview.ShowSubscriberAction;
import com.raltalor.purple.android.kiosk.purple.analytics.tracking.actions.OpenIssueAction;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.PromoContent;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves as the refresh, spinner, action URL, connectivity, promo and issue-info
 * callback target, so all of these callbacks share the view fields below.
 */
public class KioskPublicationIssuesFragment extends KioskBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView
        .OnItemSelectedListener, ActionUrlHandler, ConnectivityListener, ActionContext, com.raltalor.purple.android.kiosk.purple.promo.PromoFragmentListener, IssueInfoViewHost {
    static final Logger LOG = LoggerFactory.getLogger(KioskPublicationIssuesFragment.class);
    private KioskIssuesRecyclerView issuesRecyclerView;
    private Spinner publicationSpinner;
    private View noIssuesContainer;
    private View noIssuesText;
    private SwipeRefreshLayout refreshLayout;
    private View promoContainer;
    private ObjectAnimator promoAnimator;

    private KioskFragmentViewModel viewModel;

    /**
     * Runs on every scroll so that the refresh gesture and the promo position follow the list's
     * top.
     */
    private IssuesScrollListener scrollListener;
    /**
     * Set only in onActivityResult. It is read and then cleared in onResume, so each result is
     * acted on at most once.
     */
    private Intent activityResultIntent;

    private PublicationSpinnerAdapter publicationAdapter;
    private IssuesAdapter issuesAdapter;

    /**
     * Both flags come from settings in onCreate. The spinner is hidden only when both are false
     * and the adapter already has publications.
     */
    private boolean canSelectPublication;
    private boolean canSwitchPublication;

    /**
     * Holds the last state from an issues update, kept so it can be posted again when the fragment
     * becomes visible.
     */
    private ViewState currentState;

    @Inject
    KioskManagerImpl syncController;

    @Inject
    KioskAppConfig settings;

    @Inject
    ConnectivityMonitor networkMonitor;

    @Inject
    IssueStorage connectionChecker;

    @Inject
    ActionUrlManager actionUrlManager;

    @Inject
    StoreManager purchaseController;

    @Inject
    KioskEventBus navigator;

    @Inject
    KioskFragmentFactory fragmentFactory;

    @Inject
    KioskApplication activityNavigator;

    @Inject
    PersistentDataService resourceHelper;

    /**
     * Added to the store manager in onStart and removed in onStop, so purchase failures are
     * reported only while the fragment is started.
     */
    private final BillingCallbackAdapter billingCallbacks = new BillingCallbackAdapter(this);
    /**
     * Disposed when the view detaches. A disposed CompositeDisposable immediately disposes
     * anything added to it afterwards.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public KioskPublicationIssuesFragment() {
        super(true);
    }

    public static KioskPublicationIssuesFragment newInstance() {
        return newInstanceForAction(null);
    }

    /**
     * The random instance id becomes the view model key in onCreate, so every fragment made here
     * gets its own view model even when it shows the same publication.
     */
    public static KioskPublicationIssuesFragment newInstanceForPublication(String publicationEid) {
        KioskPublicationIssuesFragment fragment = new KioskPublicationIssuesFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PUBLICATION_ID", publicationEid);
        args.putString("ARG_INSTANCE_ID", UUID.randomUUID().toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The action is optional. When it is present, it is executed once from handleArguments and
     * then removed from the arguments.
     */
    public static KioskPublicationIssuesFragment newInstanceForAction(Action action) {
        KioskPublicationIssuesFragment fragment = new KioskPublicationIssuesFragment();
        Bundle args = new Bundle();
        if (action != null) {
            args.putParcelable("ARG_NAVIGATION_ACTION", action);
        }
        args.putString("ARG_INSTANCE_ID", UUID.randomUUID().toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires arguments set by one of the static factory methods. The view model is
        // keyed by the instance id, so it survives recreation of the same fragment but is not
        // shared with other instances.
        viewModel = android.arch.lifecycle.ViewModelProviders.of(this, viewModelFactory).get(getArguments().getString("ARG_INSTANCE_ID"), KioskFragmentViewModel.class);
        setHasOptionsMenu(true);
        canSelectPublication = settings.isMyIssuesTabEnabled();
        canSwitchPublication = settings.isPublicationTabsEnabled();
        scrollListener = new IssuesScrollListener(this);
        Context context = requireContext();
        publicationAdapter = new PublicationSpinnerAdapter(context);
        issuesAdapter = new IssuesAdapter(this, settings.isTopTeaserEnabled());
        // The spinner is inflated without a parent and kept for the whole fragment lifetime, not
        // per view. onCreateOptionsMenu puts it into the toolbar, and onDestroy releases it.
        publicationSpinner = (Spinner) getLayoutInflater().inflate(AppResources.LayoutIds.spinner_publications, null);
        publicationSpinner.setAdapter(publicationAdapter);
        publicationSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_publication_issues, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The column count is recomputed from the current configuration each time the view is
        // created. The adapter and the grid manager must get the same value.
        int columnCount = calculateColumnCount(getResources().getConfiguration());
        issuesAdapter.setColumnCount(columnCount);
        noIssuesContainer = ViewUtils.findView(view, AppResources.ViewIds.container_no_issues);
        issuesRecyclerView = ViewUtils.findView(view, AppResources.ViewIds.grid_issues);
        issuesRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = createIssuesLayoutManager(columnCount);
        issuesRecyclerView.setLayoutManager(layoutManager);
        issuesRecyclerView.setAdapter(issuesAdapter);
        issuesRecyclerView.addOnScrollListener(scrollListener);
        noIssuesText = ViewUtils.findView(view, AppResources.ViewIds.txt_no_issues);
        refreshLayout = ViewUtils.findView(view, AppResources.ViewIds.swipeRefreshLayout);
        // The pull distance is 200 dp converted to pixels. For example, a density of 2.0 gives 400
        // px.
        refreshLayout.setDistanceToTriggerSync((int) (200 * getResources().getDisplayMetrics().density));
        refreshLayout.setColorSchemeResources(AppResources.ColorIds.kiosk_progress_color);
        refreshLayout.setOnRefreshListener(this);
        promoContainer = ViewUtils.findView(view, AppResources.ViewIds.container_promo);
        issuesAdapter.setPromoView(promoContainer);
        // The animator's target values are replaced in animatePromo before each run. A null
        // interpolator makes the animator interpolate linearly.
        promoAnimator = ObjectAnimator.ofFloat(promoContainer, View.TRANSLATION_Y, 0);
        promoAnimator.setInterpolator(null);
        // Each LiveData feeds one update method, and those methods handle a null value.
        viewModel.observePublications().observe(this, this::updatePublications);
        viewModel.observeIssues().observe(this, this::updateIssues);
        viewModel.observeRefreshing().observe(this, this::updateRefreshing);
        viewModel.observePromo().observe(this, this::updatePromo);
        // Restores the scroll position saved under the same key in onSaveInstanceState. This runs
        // after the adapter and layout manager are attached.
        if (savedInstanceState != null) {
            Parcelable state = savedInstanceState.getParcelable("RECYCLER_LAYOUT_MANAGER");
            layoutManager.onRestoreInstanceState(state);
        }
    }

    /**
     * A null update is ignored. The spinner position is found by equality in the new list, and a
     * selection change can in turn fire onItemSelected, which passes that publication back to the
     * view model.
     */
    private void updatePublications(KioskFragmentViewModel.PublicationsUpdate update) {
        if (update != null) {
            List<ViewState> publications = update.getPublications();
            ViewState selected = update.getSelected();
            publicationAdapter.setPublications(publications);
            int index = publications.indexOf(selected);
            publicationSpinner.setSelection(index);
            publicationAdapter.setSelected(selected);
        }
    }

    /**
     * Only ContentState marks the issues as subscriber content. The state is stored before
     * dispatching, so the analytics events always match the list just shown.
     */
    private void updateIssues(KioskFragmentViewModel.IssuesUpdate update) {
        if (update != null) {
            List<Issue> issues = update.getIssues();
            ViewState state = update.getState();
            setIssues(issues, state instanceof ViewState.ContentState);
            currentState = state;
            dispatchCurrentState();
        }
    }

    /**
     * A null value counts as not refreshing.
     */
    private void updateRefreshing(Boolean isRefreshing) {
        if (Boolean.TRUE.equals(isRefreshing)) {
            startRefreshing();
        } else {
            stopRefreshing();
        }
    }

    /**
     * The promo is shown only when the update has content and is marked visible; otherwise the
     * header is collapsed and the child fragment removed. A null update removes the fragment but
     * leaves the header visibility unchanged.
     */
    private void updatePromo(KioskFragmentViewModel.PromoUpdate update) {
        if (update != null) {
            PromoContent promo = update.getPromo();
            boolean shouldShow = promo != null && update.isVisible();
            if (!shouldShow) {
                setPromoVisible(false);
                removePromoFragment();
            } else {
                showPromoFragment(promo);
            }
        } else {
            removePromoFragment();
        }
    }

    /**
     * The adapter's span lookup decides how many columns each item takes in the grid.
     */
    private GridLayoutManager createIssuesLayoutManager(int columnCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
        layoutManager.setSpanSizeLookup(issuesAdapter.getSpanSizeLookup());
        return layoutManager;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.MenuRes.kiosk_publications_menu, menu);
        MenuItem publicationsItem = menu.findItem(AppResources.ViewIds.action_spinner_publications);
        publicationsItem.setActionView(publicationSpinner);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Once hidden, the spinner is not made visible again by this method.
        if (!canSelectPublication && !canSwitchPublication && publicationAdapter.getCount() > 0) {
            publicationSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        purchaseController.addListener(billingCallbacks);
        networkMonitor.registerConnectivityListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with result 11 or 12 is kept. The intent is acted on in onResume
        // rather than here.
        if (requestCode == 10 && (resultCode == 11
                || resultCode == 12)) {
            activityResultIntent = data;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        actionUrlManager.addActionUrlHandler(this);
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarHost) {
            ((ToolbarHost) activity).getToolbar().setVisibility(View.VISIBLE);
        }
        if (activityResultIntent != null) {
            // Opens the purchase screen for the issue named in the intent, moving the issue
            // thumbnail across as a shared element when it can be found.
            if ("SHOW_PURCHASE_SCREEN".equals(activityResultIntent.getAction())) {
                // Always false on this path, so the purchase screen opens for the issue, not for a
                // subscription.
                boolean isSubscriptionForIssuePurchase = false;
                String issueContentId = activityResultIntent.getStringExtra("EXTRA_ISSUE_CONTENT_ID");
                String issueId = activityResultIntent.getStringExtra("EXTRA_ISSUE_ID");
                // support shared element transition on Android 5.0+
                List<View> sharedViews = new ArrayList<>();
                View view = getView();
                if (view != null) {
                    // The tag is built from a string resource formatted with the issue id. If no
                    // view carries that tag, the purchase screen opens without a shared element.
                    View issueThumbView = view.findViewWithTag(getString(
                            AppResources.StringResources.transition_name_issue_thumb_with_id,
                            issueId));
                    if (issueThumbView != null) {
                        sharedViews.add(issueThumbView);
                    }
                }
                // replace fragment
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = fragmentFactory.createPurchaseFragment(issueContentId, isSubscriptionForIssuePurchase);
                // Transitions are set only on API 21 and above; older devices get a plain replace.
                // Disabling overlap makes the purchase screen fade in only after this list has
                // faded out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fragment.setSharedElementEnterTransition(new TransitionSet()
                            .addTransition(new ChangeBounds())
                            .addTransition(new ChangeTransform())
                            .addTransition(new ChangeImageTransform()));
                    fragment.setEnterTransition(new Fade());
                    fragment.setAllowEnterTransitionOverlap(false);
                    fragment.setAllowReturnTransitionOverlap(false);
                    for (View sharedView : sharedViews) {
                        transaction.addSharedElement(sharedView, ViewCompat.getTransitionName(sharedView));
                    }
                    setExitTransition(new Fade());
                    setAllowEnterTransitionOverlap(false);
                    setAllowReturnTransitionOverlap(false);
                }
                // The transaction is added to the back stack so that Back returns to this issue
                // list.
                transaction.addToBackStack(null);
                transaction.replace(AppResources.ViewIds.container_fragment, fragment);
                transaction.commit();
            } else if ("OPEN_FRAGMENT".equals(activityResultIntent.getAction())) {
                Intent data = activityResultIntent;
                String tag = data.getStringExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME");
                Bundle args = data.getBundleExtra("EXTRA_TARGET_FRAGMENT_ARGS");
                // Builds the target fragment by class name with the given arguments and hands it
                // to the application object to open.
                Fragment fragment = instantiate(getActivity(), tag, args);
                activityNavigator.openFragment(fragment);
            }
            // don't repeat the execution of the activity result intent
            activityResultIntent = null;
        }
        final MenuManager menu = activityNavigator.getMenu();
        if (menu != null) {
            // This menu entry is removed on every resume while the kiosk screen is in front.
            menu.removeItem("purple://kiosk/open");
        }
        // Runs after the activity result is handled, so a pending navigation action or publication
        // id is applied on every resume until it is consumed.
        handleArguments();
    }

    @Override
    public void onPause() {
        actionUrlManager.removeActionUrlHandler(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        purchaseController.unregisterListener(billingCallbacks);
        networkMonitor.unregisterConnectivityListener(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view may already be torn down when state is saved, so the layout manager is read
        // only if the grid still exists.
        RecyclerView.LayoutManager layoutManager = issuesRecyclerView == null ? null : issuesRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            Parcelable savedState = layoutManager.onSaveInstanceState();
            outState.putParcelable("RECYCLER_LAYOUT_MANAGER", savedState);
        }
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        disposables.dispose();
        issuesAdapter.setPromoView(null);
        if (issuesRecyclerView != null) {
            issuesRecyclerView.setAdapter(null);
            issuesRecyclerView = null;
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout = null;
        }
        promoContainer = null;
        promoAnimator = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        boolean oldIsVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisible);
        if (oldIsVisible != isVisible) {
            onVisibilityChanged(isVisible);
        }
    }

    @Override
    public void onDestroy() {
        // The spinner was created in onCreate, not with the view, so it is released here instead
        // of in onViewDetached.
        if (publicationSpinner != null) {
            publicationSpinner.setOnItemSelectedListener(null);
            publicationSpinner = null;
        }
        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return new ActionBarConfig(true, false, false, null, true, true, true, true);
    }

    @Override
    public void onRefresh() {
        // When offline, a pull starts nothing here.
        if (networkMonitor.isConnected()) {
            syncController.refresh();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps the spinner position back to the publication state the adapter holds at that
        // position.
        ViewState item = publicationAdapter.getPublicationAt(position);
        viewModel.selectPublication(item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPromoShown() {
        setPromoVisible(true);
    }

    @Override
    public void onPromoFailed() {
        setPromoVisible(false);
    }

    @Override
    public void onNetworkConnected(NetworkType connectionType) {
        // After reconnecting, refresh is enabled only if the list is scrolled to its top.
        refreshLayout.setEnabled(issuesRecyclerView.isAtTop());
    }

    @Override
    public void onNetworkDisconnected() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
    }

    @Override
    public IssueInfoViewBinder getIssueInfoViewBinder() {
        return IssueInfoViewBinder.of(this);
    }

    @Override
    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        // When the URL matches the publication pattern, its first capture group is taken as the
        // publication id. The method returns false in every case, even after a match.
        Uri uri = actionUrl.getUri();
        final Matcher kioskMatch = com.raltalor.purple.android.commons.uri.UriPatterns.PUBLICATION_OPEN.matcher(uri.toString());
        if (kioskMatch.matches()) {
            String publicationEid = kioskMatch.group(1);
            viewModel.selectPublicationById(publicationEid);
        }
        return false;
    }

    @Override
    public void onArgumentsChanged() {
        handleArguments();
    }

    /**
     * The empty-list message is shown exactly when the adapter ends up with no issues. Any refresh
     * indicator is stopped once a list arrives.
     */
    protected void setIssues(List<Issue> issues, boolean subscriber) {
        issuesAdapter.setIssues(issues, subscriber);
        final int visibility = issuesAdapter.hasIssues() ? View.GONE : View.VISIBLE;
        noIssuesContainer.setVisibility(visibility);
        noIssuesText.setVisibility(visibility);
        stopRefreshing();
    }

    protected void showPurchaseError() {
        Toast.makeText(getActivity(), AppResources.StringResources.purchase_issue_error_message_android, Toast.LENGTH_LONG).show();
    }

    private void removePromoFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The child fragment manager is looked up by the promo container id, so only a promo
        // placed there is removed. If none is present, nothing happens.
        Fragment existingFragment = childFragmentManager.findFragmentById(AppResources.ViewIds.container_promo);
        if (existingFragment != null) {
            childFragmentManager.beginTransaction().remove(existingFragment).commit();
        }
    }

    private void showPromoFragment(PromoContent promo) {
        // Replaces any earlier promo without a back stack entry, so Back does not step through
        // promos.
        FragmentTransactions.replaceFragment(getChildFragmentManager(), KioskPromoFragment.newInstance(promo), AppResources.ViewIds
                .container_promo, false);
    }

    /**
     * From scrolling (animated false), refresh stays enabled while already refreshing, or when the
     * list is at its top and the device is online. The promo target is its own height above the
     * screen, unless the first item is at position 0 and has the promo's height; then the promo
     * follows that item's top, capped at 0. Example: with a 300 px promo and the first item's top
     * at -120, the promo moves to -120; with the top at 10, it moves to 0.
     */
    protected void updateRefreshEnabled(boolean animated) {
        if (!animated) {
            boolean enabled = issuesRecyclerView.isAtTop() && networkMonitor.isConnected();
            refreshLayout.setEnabled(refreshLayout.isRefreshing() || enabled);
        }
        // bewege Promo nach oben, außerhalb des Bildschirms
        int startTop = -promoContainer.getHeight();
        if (issuesRecyclerView.getFirstVisiblePosition() == 0) {
            View firstItem = issuesRecyclerView.getChildAt(0);
            if (firstItem != null && firstItem.getHeight() == promoContainer.getHeight()) {
                startTop = firstItem.getTop();
            }
        }
        animatePromo(Math.min(0, startTop), animated);
    }

    /**
     * Dimensions are converted from pixels to dp so they can be compared with screenWidthDp.
     * Example: an 800 dp screen with 16 dp padding and a 180 dp minimum width gives 768 / 180 =
     * 4.27, floored to 4. The result is never below 1.
     */
    private int calculateColumnCount(Configuration configuration) {
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        float minWidth = resources.getDimension(AppResources.DimenIds.list_item_kiosk_min_width) / density;
        int width = (int) (configuration.screenWidthDp - (2 * resources.getDimension(AppResources.DimenIds.list_item_kiosk_side_padding)
                / density));
        int columnCount = (int) Math.max(1.0, Math.floor(width / minWidth));
        return columnCount;
    }

    /**
     * The action is removed from the arguments before it runs, so it executes only once. The
     * publication id is removed even when it is empty.
     */
    private void handleArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_NAVIGATION_ACTION")) {
            Action action = (Action) args.getParcelable("ARG_NAVIGATION_ACTION");
            if (action != null) {
                args.remove("ARG_NAVIGATION_ACTION");
                action.execute(this);
            }
        }
        if (args != null && args.containsKey("ARG_PUBLICATION_ID")) {
            String publicationId = args.getString("ARG_PUBLICATION_ID");
            if (!TextUtils.isEmpty(publicationId)) {
                viewModel.selectPublicationById(publicationId);
            }
            args.remove("ARG_PUBLICATION_ID");
        }
    }

    private void setPromoVisible(boolean visible) {
        // Copied to a local variable so that the delayed scroll still uses this grid after the
        // field is cleared.
        KioskIssuesRecyclerView issuesRecyclerView = this.issuesRecyclerView;
        if (promoContainer == null || issuesRecyclerView == null) {
            // view hierarchy has already been detached/torn down
            return;
        }
        // The adapter's header height matches the promo when visible and is 0 otherwise. INVISIBLE
        // hides the promo without removing it from layout.
        int height = visible ? promoContainer.getHeight() : 0;
        issuesAdapter.setHeaderHeight(height);
        promoContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        updateRefreshEnabled(true);
        // near the top of the list, scroll back by the header height so the promo comes into view
        if (visible && issuesRecyclerView.getFirstVisiblePosition() <= 1) {
            // The scroll waits 250 ms and only happens near the top of the list, where the header
            // can come into view.
            issuesRecyclerView.postDelayed(() -> scrollIssuesBy(issuesRecyclerView, height), 250);
        }
    }

    private static void scrollIssuesBy(KioskIssuesRecyclerView issuesRecyclerView, int height) {
        // A negative vertical distance scrolls the list back toward its start.
        issuesRecyclerView.smoothScrollBy(0, -height);
    }

    private void stopRefreshing() {
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            if (issuesRecyclerView != null) {
                // Refresh remains possible only at the top of the list while online, matching the
                // rule in updateRefreshEnabled.
                refreshLayout.setEnabled(issuesRecyclerView.isAtTop() && networkMonitor.isConnected());
            }
        }
        if (publicationSpinner != null) {
            publicationSpinner.setEnabled(true);
        }
    }

    private void startRefreshing() {
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            refreshLayout.setEnabled(true);
        }
        if (publicationSpinner != null) {
            // The spinner is disabled while refreshing, so the publication cannot be switched
            // until stopRefreshing runs.
            publicationSpinner.setEnabled(false);
        }
    }

    /**
     * Aufgerufen wenn der Inhalt dieses Frame sichtbar oder ausgeblendet wird
     *
     * @param isVisible true wenn der Inhalt dieses Frame sichtbar gemacht wird
     */
    private void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            dispatchCurrentState();
        }
    }

    /**
     * LoadingState posts ShowFreeAction and ContentState posts ShowSubscriberAction. IssueState2
     * posts a publication event followed by an open-issue event. Any other state, or null, posts
     * nothing.
     */
    private void dispatchCurrentState() {
        ViewState currentState = this.currentState;
        if (currentState instanceof ViewState.LoadingState) {
            this.navigator.post(new ShowFreeAction());
        } else if (currentState instanceof ViewState.ContentState) {
            this.navigator.post(new ShowSubscriberAction());
        } else if (currentState instanceof ViewState.IssueState2) {
            ViewState.IssueState2 issueState = (ViewState.IssueState2) this.currentState;
            Publication2 publication = issueState.getPublication();
            this.navigator.post(new PublicationEvent(publication));
            this.navigator.post(new OpenIssueAction(publication));
        }
    }

    /**
     * The animated path always starts from the current translation, so a run in progress is
     * retargeted rather than restarted. The non-animated path cancels any run and jumps straight
     * to the value.
     */
    private void animatePromo(float toValue, boolean animate) {
        if (animate) {
            promoAnimator.setFloatValues(promoContainer.getTranslationY(), toValue);
            if (!promoAnimator.isRunning()) {
                promoAnimator.start();
            }
        } else {
            if (promoAnimator.isRunning()) {
                promoAnimator.cancel();
            }
            promoContainer.setTranslationY(toValue);
        }
    }

    /**
     * Holds the fragment so that a failed purchase shows an error toast. The other billing
     * callbacks do nothing.
     */
    private static class BillingCallbackAdapter extends BillingCallbacks {

        private final KioskPublicationIssuesFragment fragment;

        BillingCallbackAdapter(KioskPublicationIssuesFragment fragment) {
            this.fragment = fragment;
        }

        @Override public void onSuccess() { }
        @Override public void onError() { }
        @Override public void onCancel() { }

        @Override
        public void onPurchaseFailed(String productId, BillingServiceStrategy.BillingListener.FailureReason failureReason) {
            fragment.showPurchaseError();
        }
    }

    /**
     * Every scroll step recomputes the refresh state and promo position without animation.
     */
    private static class IssuesScrollListener extends RecyclerView.OnScrollListener {

        private final KioskPublicationIssuesFragment fragment;

        public IssuesScrollListener(KioskPublicationIssuesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            fragment.updateRefreshEnabled(false);
        }
    }

}
