/*
 * Shows one catalog issue as an info card and, once the issue or its preview is downloaded, a
 * scrollable table of contents next to it (landscape) or below it (portrait). onCreate reads the
 * issue id and any saved state and builds the adapter. onStart registers with eventBus through
 * addListenerAndNotify, and onIssueUpdated then resolves the issue from the catalog. From there
 * the fragment either restores a saved table of contents from a background file lookup, or waits
 * for the info view's transition and loads the bundle off the main thread in loadTocAsync. Content
 * package events reload the contents, and updateViewState decides whether the list is shown and
 * which publication the adapter offers. The nested ScrollAnimator scrubs a set of property
 * animators by list scroll position, so the info card collapses as the list scrolls. A tap that
 * moves less than the touch slop closes the activity.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.d.FileCache;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.IssueInfoViewHost;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.OfflineDialogFragment;
import com.raltalor.purple.android.kiosk.purple.analytics.tracking.events.IssueSelectedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.tracking.events.NodeSelectedEvent;
import com.raltalor.purple.android.kiosk.purple.analytics.tracking.events.PreviewIssueSelectedEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskIssuePreviewFragment extends KioskBaseFragment implements View.OnClickListener, View.OnTouchListener, ContentManagerListener, KioskManager.Listener, IssuePreviewAdapter.PreviewListener, IssueInfoViewHost {

    static final Logger logger = LoggerFactory.getLogger(KioskIssuePreviewFragment.class);

    /**
     * Issue states that count as still in progress (queued, downloading or post processing). They
     * are used to tell an issue being fetched apart from one that is idle or finished.
     */
    private static final EnumSet<IssueState> downloadingStates = EnumSet.of(IssueState.DOWNLOADING, IssueState.DOWNLOAD_QUEUED, IssueState.POST_PROCESSING);

    /**
     * onCreate dereferences navigator and issueStateManager, and builds the adapter from
     * issueStateManager and connectivityManager, so the injected fields must already be set when
     * it runs.
     */
    KioskApplication navigator;
    KioskManagerImpl eventBus;
    KioskEventBus navigationListener;

    IssueStorage issueStateManager;
    ConnectivityMonitor connectivityManager;
    ContentManager contentManager;
    StoreManager downloadChecker;

    /**
     * Holds every background load started here; onViewDetached clears it so pending results are
     * not delivered to views that have been released.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private static final String ARG_ISSUE_ID = "ARG_ISSUE_ID";

    /**
     * The issue state is stored as an enum ordinal, so restoring it depends on IssueState keeping
     * its declaration order.
     */
    private static final String STATE_ISSUE_STATE = "STATE_ISSUE_STATE";
    private static final String STATE_ISSUE_STATE_CHANGED = "STATE_ISSUE_STATE_CHANGED";
    private static final String STATE_TOC_NAVIGATION = "STATE_TOC_NAVIGATION";
    private static final String STATE_TOC_ISSUE_ID = "STATE_TOC_ISSUE_ID";
    private static final String STATE_TOC_CONTENT_BUNDLE = "STATE_TOC_CONTENT_BUNDLE";

    private String issueId;

    /**
     * Stays null until onIssueUpdated finds the id in a catalog. Once set, later catalog updates
     * are ignored, so the first successful lookup wins.
     */
    private Issue issue;

    /**
     * Kept so onViewDetached can cancel a running show animation; its end listener then sees the
     * cancellation and skips its work.
     */
    private ViewPropertyAnimator transitionAnimator;

    protected IssuePreviewAdapter tocAdapter;

    protected LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private KioskIssueInfoView issueInfoView;
    private View issueInfoContainer;
    private View pageInfoPlaceholder;

    private ProgressBar progressBar;

    /**
     * Becomes true once any package event concerns the issue or its preview. It switches which
     * source onSaveInstanceState reads the issue state from, and enables the download-cancelled
     * handling in updateViewState.
     */
    private boolean issueStateChanged;

    /**
     * Tap detection: touchMovement sums the distance moved since ACTION_DOWN, lastTouchX and
     * lastTouchY hold the previous pointer position, and touchSlop is the platform threshold.
     */
    private float touchSlop;
    private float touchMovement;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Non-null only when the fragment is being recreated. onIssueUpdated reads it to restore the
     * table of contents, and showToc reads it to skip the selection analytics events on a restore.
     */
    Bundle savedState;

    protected ScrollAnimator tocAnimator;

    public static KioskIssuePreviewFragment newInstance(String issueId) {
        KioskIssuePreviewFragment fragment = new KioskIssuePreviewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ISSUE_ID, issueId);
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
        // getArguments() is assumed non-null, which holds only for instances built through
        // newInstance.
        this.issueId = this.getArguments().getString(ARG_ISSUE_ID);
        this.savedState = savedInstanceState;
        IssueState issueState = IssueState.UNAVAILABLE;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ISSUE_STATE)) {
            // The saved ordinal indexes straight into IssueState.values(); an out-of-range value
            // throws instead of falling back to UNAVAILABLE.
            issueState = IssueState.values()[savedInstanceState.getInt(STATE_ISSUE_STATE)];
            this.issueStateChanged = savedInstanceState.getBoolean(STATE_ISSUE_STATE_CHANGED);
        }

        this.navigationListener = this.navigator.getKiosk();
        // The adapter is created here rather than with the view, so it outlives view recreation.
        // It is attached in onViewCreated, detached in onViewDetached and released in onDestroy.
        this.tocAdapter = new IssuePreviewAdapter(this.getContext(), issueState, this.issueStateManager, this.connectivityManager);
        this.tocAdapter.setListener(this);

        // Paired with removeListener in onDestroy. Package state callbacks can therefore arrive
        // while no view exists, which is why the view fields are null-checked elsewhere.
        this.issueStateManager.addListener(this);
    }

    @Override
    protected View onCustomCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_issue_preview, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view and the recycler share onTouch, so a tap anywhere outside the clickable
        // info view closes the preview.
        view.setOnTouchListener(this);

        this.progressBar = (ProgressBar) view.findViewById(AppResources.ViewIds.progress);

        Resources resources = this.getResources();

        // determine orientation
        int orientation = resources.getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the list scrolls horizontally to sit beside the info card; in portrait it
        // scrolls vertically beneath it.
        int scrollOrientation = (isLandscape ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
        boolean reverseLayout = false;

        // create layout manager and recycler view
        this.layoutManager = new LinearLayoutManager(this.getContext(), scrollOrientation, reverseLayout);
        this.recyclerView = (RecyclerView) view.findViewById(AppResources.ViewIds.recycler_issue_preview);
        // Stays hidden until updateViewState finds something to show.
        this.recyclerView.setVisibility(View.GONE);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(false);
        // The slide-in direction of added items follows the scroll axis: items enter from the
        // right in landscape and from below in portrait.
        jp.wasabeef.recyclerview.animators.BaseItemAnimator animator = isLandscape ? new jp.wasabeef.recyclerview.animators.SlideInRightAnimator() : new jp.wasabeef.recyclerview.animators.SlideInUpAnimator();
        animator.setAddDuration(500L);
        this.recyclerView.setItemAnimator(animator);
        this.recyclerView.setOnTouchListener(this);

        // attach and configure adapter
        this.recyclerView.setAdapter(this.tocAdapter);

        this.issueInfoView = (KioskIssueInfoView) view.findViewById(AppResources.ViewIds.kiosk_issue_info);
        this.issueInfoView.setClickable(true);

        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        this.issueInfoContainer = view.findViewById(AppResources.ViewIds.container_issue_info);
        // Hidden until onIssueUpdated has resolved the issue, at which point the progress bar is
        // hidden instead.
        this.issueInfoContainer.setVisibility(View.GONE);
        this.pageInfoPlaceholder = view.findViewById(AppResources.ViewIds.placeholder_page_info);

        // In landscape the card's entry transition waits until the vertical padding has been
        // adjusted. This avoids the card visibly jumping after it appears.
        if (isLandscape) {
            final View finalPageInfoPlaceholder = pageInfoPlaceholder;
            final KioskIssueInfoView issueInfoViewFinal = issueInfoView;
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                           final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    int recyclerStartPadding =
                        resources.getDimensionPixelSize(AppResources.DimenIds.fragment_kiosk_issue_preview_recycler_start_margin);
                    int sidePadding =
                        resources
                            .getDimensionPixelSize(AppResources.DimenIds.fragment_kiosk_issue_preview_recycler_side_margin);

                    float availableWidth = (right - left - v.getPaddingLeft() - v.getPaddingRight());
                    float availableHeight = (bottom - top - v.getPaddingTop() - v.getPaddingBottom());
                    availableHeight -= finalPageInfoPlaceholder.getHeight();

                    // A layout with no usable height leaves the listener registered and waits for
                    // the next layout pass.
                    if (availableHeight > 0) {
                        float marginRatio = availableWidth / availableHeight;

                        // pad vertically until the content area matches the target aspect ratio
                        if (!(marginRatio < 2.4324324f &&
                              v.getPaddingTop() == sidePadding)) {
                            issueInfoViewFinal.startTransitionWhenReady(true);
                            v.removeOnLayoutChangeListener(this);
                        } else {
                            int paddingLeft = view.getPaddingLeft();
                            int paddingRight = view.getPaddingRight();

                            // Splits the surplus height evenly between top and bottom. Example:
                            // width 2000, height 1000 after the placeholder, start padding 100:
                            // (2000-100)/2.4324324 ≈ 781, surplus ≈ 219, so each side gets
                            // sidePadding + 109.
                            int newPadding = sidePadding + (int) ((availableHeight - ((availableWidth - recyclerStartPadding) / 2.4324324f)) / 2f);

                            view.setPadding(paddingLeft, newPadding, paddingRight, newPadding);
                            // Posted so the new padding is laid out in a fresh pass after the
                            // current one, which calls this listener again to re-check the ratio.
                            view.post(view::requestLayout);
                        }
                    }
                }
            });
        } else {
            // Portrait needs no padding adjustment, so the transition can start right away.
            this.issueInfoView.startTransitionWhenReady(true);
        }

        // Built here but inactive until updateViewState attaches it to the recycler.
        this.tocAnimator = new ScrollAnimator(issueInfoView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removed again in onStop. The notify part is expected to deliver onIssueUpdated, which
        // resolves the issue.
        this.eventBus.addListenerAndNotify(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause releases the info view, so the issue has to be displayed again on resume. Before
        // the first catalog update issue is null and nothing is shown.
        if (this.issueInfoView != null && this.issue != null) {
            this.issueInfoView.displayIssue(this.issue, this, KioskIssueInfoView.DisplayMode.PREVIEW);
        }
    }

    @Override
    public void onPause() {
        if (this.issueInfoView != null) {
            this.issueInfoView.release();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        this.eventBus.removeListener(this);
        super.onStop();
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();

        this.disposables.clear();

        View view = this.getView();
        if (view != null) {
            view.setOnTouchListener(null);
        }
        if (this.transitionAnimator != null) {
            this.transitionAnimator.cancel();
            this.transitionAnimator = null;
        }

        // The view references are nulled so the fragment does not keep a detached hierarchy alive.
        // updateViewState null-checks several of them for that reason.
        this.layoutManager = null;

        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(null);
            this.recyclerView.setLayoutManager(null);
            this.recyclerView.setItemAnimator(null);
            this.recyclerView.setOnTouchListener(null);
            this.recyclerView = null;
        }

        if (issueInfoView != null) {
            this.issueInfoView.release();
            this.issueInfoView = null;
        }

        this.issueInfoContainer = null;
        this.pageInfoPlaceholder = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The table of contents is saved as its navigation, selected issue id and content bundle.
        // onIssueUpdated restores it only if both the navigation and the issue id are present.
        Navigation navigation = this.tocAdapter.getNavigation();
        if (navigation != null) {
            outState.putParcelable(STATE_TOC_NAVIGATION, navigation);
        }
        Publication selectedIssue = this.tocAdapter.getSelectedIssue();
        if (selectedIssue != null) {
            outState.putString(STATE_TOC_ISSUE_ID, selectedIssue.getId());
        }
        ContentBundle contentBundle = this.tocAdapter.getContentBundle();
        if (contentBundle != null) {
            outState.putParcelable(STATE_TOC_CONTENT_BUNDLE, contentBundle);
        }

        outState.putBoolean(STATE_ISSUE_STATE_CHANGED, this.issueStateChanged);
        // After a package event the live state from storage is saved, taken for the adapter's
        // preview issue. Otherwise the adapter's own state is kept unchanged.
        if (this.issueStateChanged) {
            outState.putInt(STATE_ISSUE_STATE, this.issueStateManager.getIssueState(tocAdapter.getPreviewIssue()).ordinal());
        } else {
            outState.putInt(STATE_ISSUE_STATE, this.tocAdapter.getIssueState().ordinal());
        }
    }

    @Override
    public void onDestroy() {
        this.issueStateManager.removeListener(this);
        this.tocAdapter.releaseView();
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // The adapter listener is cleared first, so adapter callbacks do not reach a fragment
        // whose activity is finishing.
        this.tocAdapter.setListener(null);
        this.getActivity().supportFinishAfterTransition();
    }

    /**
     * Adds up the Manhattan distance of every move and of the final lift. Example: slop 24, moves
     * of 5 and 3 px and a lift 4 px away total 12, which counts as a tap and closes the screen.
     * Returning false lets the recycler still scroll.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        int action = event.getAction();
        float newTouchX = event.getX();
        float newTouchY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMovement = 0;
                lastTouchX = newTouchX;
                lastTouchY = newTouchY;
                break;
            case MotionEvent.ACTION_UP:
                touchMovement += Math.abs(lastTouchX - newTouchX) + Math.abs(lastTouchY - newTouchY);
                if (touchMovement < touchSlop) {
                    this.tocAdapter.setListener(null);
                    this.getActivity().supportFinishAfterTransition();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchMovement += Math.abs(lastTouchX - newTouchX) + Math.abs(lastTouchY - newTouchY);
                lastTouchX = newTouchX;
                lastTouchY = newTouchY;
                break;
        }

        return false;
    }

    @Override
    public void onIssueChanged(final Publication newIssue) {
        // Does nothing while offline.
        if (!this.connectivityManager.isConnected()) {
            // no network connection
            return;
        }

        // Throws if the issue has not been resolved yet.
        Preconditions.checkNotNull(this.issue);

        Issue2 previewIssue = this.issue.getPreviewIssue();
        IssueState previewIssueState = this.issueStateManager.getIssueState(previewIssue);
        IssueState issueState = this.issueStateManager.getIssueState(this.issue);
        // Each flag pairs one publication being in progress with the other already being
        // downloaded. Only when one of these holds is the deletion of newIssue skipped and a
        // warning logged.
        boolean previewIsComplete = this.downloadingStates.contains(previewIssueState) && this.issueStateManager
            .isDownloaded(this.issue);
        boolean issueIsComplete = this.downloadingStates.contains(issueState) && this.issueStateManager.isDownloaded(
            this.issue.getPreviewIssue());
        if (!(previewIsComplete || issueIsComplete)) {
            this.issueStateManager.deleteIssue(newIssue);
        } else {
            logger.warn("onTocDownloadRequested for issue state: {}, preview state: {}", issueState, previewIssueState);
        }
    }

    @Override
    public void onNodeSelected(final NavigationNode navigationNode) {
        // Opening a node needs a target URL, a loaded bundle and a bundle entry for that URL; if
        // any is missing the selection is silently ignored.
        String targetUrl = navigationNode.getTargetUrl();
        if (targetUrl == null) {
            return;
        }

        ContentBundle contentBundle = this.tocAdapter.getContentBundle();
        if (contentBundle == null) {
            return;
        }

        Content c = contentBundle.getIndex().findContentByTargetUrl(targetUrl);
        if (c == null) {
            return;
        }

        Publication issue = this.issue;
        // When the adapter shows the preview's contents, the preview publication is opened at that
        // page instead of the full issue.
        if (this.tocAdapter.getSelectedIssue() instanceof Issue2) {
            issue = this.issue.getPreviewIssue();
        }

        Bundle bundle = IssueUtils.createIssueBundle(issue, Integer.valueOf(c.getPageIndex()));
        this.navigator.openContent(issue.getId(), bundle, TransitionType.FADE);

        // For a preview, the analytics event carries the preview's parent publication.
        if (this.navigationListener != null) {
            if (issue instanceof Issue2) {
                this.navigationListener.post(new NodeSelectedEvent(((Issue2) issue).getPublication()));
            } else if (issue instanceof Issue) {
                this.navigationListener.post(new NodeSelectedEvent(issue));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Marks the adapter's state as failed and explains it through the offline dialog.
        this.tocAdapter.setIssueState(IssueState.DOWNLOAD_FAILED);
        OfflineDialogFragment.newInstance().show(this.getChildFragmentManager(), OfflineDialogFragment.TAG);
    }


    @Override
    public void onContentPackageStateChanged(final ContentPackage contentPackage, final ContentPackageState previousState,
                                             final ContentPackageState newState, final Object extra) {
        // Events that arrive before the issue is resolved are dropped.
        if (this.issue == null)
            return;

        Issue2 previewIssue = this.issue.getPreviewIssue();

        // Packages are matched to the issue and its preview by comparing the package id with each
        // publication's URL.
        String packageId = contentPackage.getId();
        // A finished download loads its contents at once (no delay). A queued full issue only
        // refreshes the adapter's entry for that issue.
        if (newState == ContentPackageState.DOWNLOAD_COMPLETE) {
            if (this.issue.getUrl().equals(packageId)) {
                this.loadTocAsync(this.issue, false);
            } else if (previewIssue != null && previewIssue.getUrl().equals(packageId)) {
                this.loadTocAsync(previewIssue, false);
            }
        } else if (newState == ContentPackageState.DOWNLOAD_QUEUED) {
            if (this.issue.getUrl().equals(packageId)) {
                this.tocAdapter.updatePreviewIssue(this.issue);
            }
        }

        // Any event for either publication marks the state as changed, even when the new state is
        // not handled above.
        if ((previewIssue != null && previewIssue.getUrl().equals(packageId)) || this.issue.getUrl().equals(packageId)) {
            this.issueStateChanged = true;
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    public IssueInfoViewBinder getIssueInfoViewBinder() {
        return IssueInfoViewBinder.of(this);
    }

    /**
     * KioskManager lifecycle callbacks are not used; only onIssueUpdated matters to this screen.
     */
    @Override
    public void onStarted() {
        // do nothing
    }

    @Override
    public void onFinished() {
        // do nothing
    }

    @Override
    public void onError(final KioskManager.ErrorType errorType, final Exception e, final Catalog catalog, final boolean isCancelled) {
        // do nothing
    }

    @Override
    public void onIssueUpdated(final Catalog catalog, final boolean isUpdated) {
        if (this.issue != null) {
            return;
        }

        // The cast assumes the catalog returns an Issue for this id. If the id is not found, the
        // preview closes itself.
        this.issue = (Issue) IssueUtils.findIssueById(catalog, this.issueId);
        if (this.issue == null) {
            logger.warn("Issue with id {} not available, exiting preview", this.issueId);
            this.getActivity().supportFinishAfterTransition();
            return;
        }

        this.issueInfoView.displayIssue(this.issue, this, KioskIssueInfoView.DisplayMode.PREVIEW);
        this.progressBar.setVisibility(View.GONE);
        this.issueInfoContainer.setVisibility(View.VISIBLE);
        // Download flags are read once here and captured by the deferred transition callback
        // below.
        boolean previewDownloaded = this.issueStateManager.isDownloaded(this.issue.getPreviewIssue());
        boolean issueDownloaded = this.issueStateManager.isDownloaded(this.issue);
        boolean issueDownloading = this.downloadingStates.contains(this.issueStateManager.getIssueState(this.issue));
        // On recreation the saved contents are restored without re-reading the bundle. Only the
        // issue folder is looked up, on the io scheduler, and the saved content bundle may be
        // null.
        if (this.savedState != null && this.savedState.containsKey(STATE_TOC_NAVIGATION) && this.savedState.containsKey(STATE_TOC_ISSUE_ID)) {
            // show toc of a saved content
            Publication issue = IssueUtils.findIssueById(catalog, this.savedState.getString(STATE_TOC_ISSUE_ID));
            Navigation navigation = this.savedState.getParcelable(STATE_TOC_NAVIGATION);
            ContentBundle contentBundle = this.savedState.getParcelable(STATE_TOC_CONTENT_BUNDLE);
            disposables.add(Single
                    .fromCallable(() -> loadIssueFile(issue))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((optionalFile) -> {
                                onFileLoaded(issue, navigation, contentBundle, optionalFile);
                            },
                            (error) -> {
                                logTocError(error);
                            }));

        } else if (issueDownloaded || previewDownloaded && !issueDownloading) {
            this.issueInfoView.setPendingTransitionListener(() -> showIssueAfterTransition(previewDownloaded));
        }

        this.updateViewState();
    }

    /**
     * The file is wrapped in Optional because an RxJava 2 callable may not return null; a missing
     * file becomes an absent value instead of a stream error.
     */
    private Optional loadIssueFile(Publication issue) throws Exception {
        return Optional.fromNullable(issueStateManager.getIssueFile(issue));
    }

    /**
     * Without a file, or without any navigation nodes, the list content is cleared and the view
     * state recomputed, which hides the list again.
     */
    private void onFileLoaded(Publication issue, Navigation navigation, ContentBundle contentBundle, Optional optionalFile) throws Exception {
        if (optionalFile.isPresent()) {
            this.tocAdapter.setIssueContent(issue, navigation, contentBundle, (File) optionalFile.get());
            if (navigation != null && !navigation.getNavigationNodes().isEmpty()) {
                this.showToc(contentBundle, navigation, issue, (File) optionalFile.get());
            } else {
                logger.warn("No toc for content");
                this.tocAdapter.clearContent();
                this.updateViewState();
            }
        } else {
            this.tocAdapter.clearContent();
            this.updateViewState();
        }
    }

    private static void logTocError(Throwable error) throws Exception {
        logger.error("Error showing toc issue: {}", error.getMessage(), error);
    }

    /**
     * The pending listener is cleared so the load runs once. When the preview is downloaded it is
     * loaded even if the full issue is too. The 1000 ms delay lets the transition settle.
     */
    private void showIssueAfterTransition(boolean previewDownloaded) {
        this.issueInfoView.setPendingTransitionListener(null);
        this.loadTocAsync(previewDownloaded ? this.issue.getPreviewIssue() : this.issue, true);
    }

    /**
     * Derives list visibility and the adapter's offered publication from storage state and loaded
     * contents. Requires a resolved issue, because it is dereferenced unguarded when the preview's
     * download flag is read.
     */
    void updateViewState() {
        IssueState issueState = this.issueStateManager.getIssueState(this.issue);

        // determine params
        boolean hasPreviewIssue = this.issue != null && this.issue.getPreviewIssue() != null;
        boolean isDownloaded = this.issueStateManager.isDownloaded(this.issue);
        boolean isPreviewDownloaded = this.issueStateManager.isDownloaded(this.issue.getPreviewIssue());
        boolean isDownloading = this.downloadingStates.contains(issueState);
        boolean isIssueUnavailable = issueState == IssueState.UNAVAILABLE || issueState == IssueState.OUTDATED;

        boolean hasContent = this.tocAdapter.getNavigation() != null && !this.tocAdapter.getNavigation().getNavigationNodes().isEmpty();
        boolean isAnyDownloaded = isPreviewDownloaded || isDownloaded;
        boolean isReadable = isAnyDownloaded & hasContent;
        boolean isAuthorized = downloadChecker.isPurchased(this.issue);
        boolean hasPage = hasPreviewIssue || (this.issue != null && !this.issue.getContents().isEmpty());

        // The preview is offered when it exists, is not downloaded, and the full issue is either
        // not downloaded or still downloading.
        boolean allowPreviewIssue = hasPreviewIssue && !isPreviewDownloaded && (!isDownloaded || isDownloading);
        // Reads as (no preview, has pages, purchased, not downloaded) or downloading. A download
        // in progress therefore always counts, whatever the other flags.
        boolean allowIssue = !hasPreviewIssue && hasPage && isAuthorized && !isDownloaded || isDownloading;

        boolean isDownloadCancelledState = this.issueStateChanged && issueState == IssueState.DOWNLOAD_CANCELLED;

        // Example: an issue with an undownloaded preview in state UNAVAILABLE gives
        // allowPreviewIssue true, so the list is shown and the first branch below offers the
        // preview.
        boolean isButtonsVisible = isReadable || allowPreviewIssue || allowIssue || isDownloadCancelledState;

        int orientation = this.getResources().getConfiguration().orientation;
        if (isButtonsVisible) {
            // Attaching again re-registers the scroll listener and a one-shot layout listener, so
            // animators are rebuilt from the next layout of the info view.
            this.tocAnimator.attach(this.recyclerView);

            if (this.recyclerView != null) {
                this.recyclerView.setVisibility(View.VISIBLE);
            }
            if (this.issueInfoContainer != null) {
                // Gravity 0 lets the card sit at its start edge next to the list; hideToc centres
                // it again.
                ViewUtils.setGravity(this.issueInfoContainer.getLayoutParams(), 0);
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && this.pageInfoPlaceholder != null) {
                this.pageInfoPlaceholder.setVisibility(View.VISIBLE);
            }
            if (this.issueInfoView != null) {
                this.issueInfoView.requestLayout();
            }
        } else {
            this.tocAnimator.detach(this.recyclerView);
            this.hideToc(orientation);
        }

        // Loaded contents are discarded when nothing is downloaded or a cancelled download was
        // observed.
        if (!isAnyDownloaded || isDownloadCancelledState) {
            this.tocAdapter.clearContent();
        }

        // Preference order: an available, undownloaded preview; then the full issue when it is
        // purchased but nothing is downloaded, in progress, or cancelled; otherwise nothing is
        // offered.
        if (hasPreviewIssue && !isDownloaded && isIssueUnavailable && !isDownloadCancelledState) {
            this.tocAdapter.setPreviewIssue(this.issue.getPreviewIssue());
        } else if ((isAuthorized && !isAnyDownloaded) || isDownloading || isDownloadCancelledState) {
            this.tocAdapter.setPreviewIssue(this.issue);
        } else {
            this.tocAdapter.clearPreviewIssue();
        }
    }

    /**
     * A FileCache is built for the publication and the bundle is loaded and paired with its
     * folder, then with its table of contents. singleOrError fails unless exactly one pair is
     * emitted, and any failure goes to onTocLoadError.
     */
    private void loadTocAsync(final Publication publication, boolean withDelay) {
        this.disposables.add(Observable.fromCallable(() -> createContentLoader(publication))
            .flatMap((contentLoader) -> KioskIssuePreviewFragment.loadBundle(contentLoader))
            .map((tocPair) -> KioskIssuePreviewFragment.pairWithNavigation(tocPair))
            .singleOrError()
            .delay(withDelay ? 1000L : 0L, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe((tocPair) -> {
                    onTocLoaded(publication, tocPair);
                },
                (error) -> {
                    onTocLoadError(error);
                }));
    }


    private FileCache createContentLoader(final Publication publication) throws Exception {
        return new FileCache(issueStateManager, publication.getUrl(), publication.getVersion());
    }

    /**
     * The folder comes from Observable.just, so zipWith emits at most one pair no matter how many
     * items BundleLoader.load emits.
     */
    private static ObservableSource<Pair<ContentBundle, File>> loadBundle(FileCache contentLoader) throws Exception {
        return BundleLoader.load(contentLoader).zipWith(Observable.just(contentLoader.getFolder()), Pair::create);
    }

    /**
     * The navigation may be null; onTocLoaded treats null the same as an empty table.
     */
    private static Pair pairWithNavigation(Pair<ContentBundle, File> openedBundle) throws Exception {
        return Pair.create(openedBundle, BundleLoader.findTocNavigation(openedBundle.first));
    }

    /**
     * An empty table hides the list through updateViewState; otherwise the card animates aside
     * before the contents are shown.
     */
    private void onTocLoaded(Publication publication, Pair<Pair<ContentBundle, File>, Navigation> tocPair) throws Exception {
        ContentBundle contentBundle = tocPair.first.first;
        Navigation navigation = tocPair.second;
        if (navigation == null || navigation.getNavigationNodes().isEmpty()) {
            logger.warn("No toc for content");
            this.tocAdapter.clearContent();
            this.updateViewState();
        } else {
            this.showToc(contentBundle, navigation, publication, tocPair.first.second);
        }
    }


    /**
     * Load failures are logged as warnings and handled like an empty table of contents.
     */
    private void onTocLoadError(Throwable t) throws Exception {
        t.fillInStackTrace();
        logger.warn("No toc for content: {}", t.getMessage(), t);
        this.tocAdapter.clearContent();
        this.updateViewState();
    }

    /**
     * Slides the card to the parent's padding edge, to the left in landscape and to the top in
     * portrait, over 300 ms, and fills the adapter once the slide ends. Example: parent
     * paddingLeft 32 and card left 400 give translationX -368.
     */
    void showToc(ContentBundle contentBundle, Navigation navigation, Publication publication, File folder) {

        final View container = this.issueInfoContainer;

        ViewPropertyAnimator animator;
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int left = ((View) container.getParent()).getPaddingLeft();
            int x = container.getLeft();
            int direction = x - left;
            animator = container.animate().translationX(-direction);
        } else {
            int top = ((View) container.getParent()).getPaddingTop();
            int y = container.getTop();
            int direction = y - top;
            animator = container.animate().translationY(-direction);
        }

        animator.setListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // Nothing is done if the fragment was removed or the animation was cancelled, for
                // example by onViewDetached.
                if (!KioskIssuePreviewFragment.this.isAdded() || this.isCancelled()) {
                    return;
                }

                // Selection analytics are posted only for a fresh screen, not when restoring saved
                // contents.
                if (KioskIssuePreviewFragment.this.savedState == null) {
                    if (KioskIssuePreviewFragment.this.navigationListener != null) {
                        if (publication instanceof Issue2) {
                            KioskIssuePreviewFragment.this.navigationListener.post(new PreviewIssueSelectedEvent(((Issue2) publication).getPublication()));
                        } else if (publication instanceof Issue) {
                            KioskIssuePreviewFragment.this.navigationListener.post(new IssueSelectedEvent(publication));
                        }
                    }
                }

                KioskIssuePreviewFragment.this.tocAdapter.setIssueContent(publication, navigation, contentBundle, folder);

                // updateViewState sets gravity 0, which moves the card to the edge in layout. The
                // translation is then reset to 0 so the card is not offset twice.
                KioskIssuePreviewFragment.this.updateViewState();

                container.setTranslationX(0);
                container.setTranslationY(0);
            }
        }).setDuration(300);

        this.transitionAnimator = animator;
        this.transitionAnimator.start();
    }

    /**
     * Precondition: the view must exist, since recyclerView is dereferenced unguarded. A visible
     * list animates out; a hidden one is re-laid out at once.
     */
    private void hideToc(final int orientation) {
        if (this.recyclerView.getVisibility() != View.GONE) {
            // Views are captured in locals because onViewDetached may null the fields before the
            // animation ends.
            final View infoContainer = this.issueInfoContainer;
            final RecyclerView rv = this.recyclerView;
            final View pip = this.pageInfoPlaceholder;
            final KioskIssueInfoView kiiv = this.issueInfoView;

            ViewPropertyAnimator animator;
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View view = (View) infoContainer.getParent();
                int top = view.getPaddingLeft();
                // The card moves by half its free space, which puts it roughly in the centre.
                // Example: parent height 1600, paddingTop 40, card 600: free space 960,
                // translationY 480.
                int bottom = view.getWidth() - infoContainer.getWidth() - top;
                int direction = bottom / 2;
                animator = infoContainer.animate().translationX(direction);
            } else {
                View view = (View) infoContainer.getParent();
                int top = view.getPaddingTop();
                int bottom = view.getHeight() - infoContainer.getHeight() - top;
                int direction = bottom / 2;
                animator = infoContainer.animate().translationY(direction);
            }
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    // Once the card is centred, the list is hidden, centre gravity is applied and
                    // the translation is reset, so the layout takes over the animated position.
                    if (KioskIssuePreviewFragment.this.isAdded()) {
                        rv.setVisibility(View.GONE);
                        ViewUtils.setGravity(infoContainer.getLayoutParams(), Gravity.CENTER);
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            pip.setVisibility(View.VISIBLE);
                        }
                        kiiv.requestLayout();
                        infoContainer.setTranslationX(0);
                        infoContainer.setTranslationY(0);
                    }
                }
            }).setDuration(300).start();
        } else {
            this.recyclerView.setVisibility(View.GONE);
            ViewUtils.setGravity(this.issueInfoContainer.getLayoutParams(), Gravity.CENTER);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.pageInfoPlaceholder.setVisibility(View.VISIBLE);
            }
            this.issueInfoView.requestLayout();
        }
    }

    /**
     * Byte and file progress is ignored; this screen reacts only to package state transitions.
     */
    @Override
    public void onDownloadProgress(final ContentPackage contentPackage, final int totalFilesCount, final long totalBytesCount, final long writtenBytesCount) {
    }

    @Override
    public void onPostProcessingProgress(final ContentPackage contentPackage, final int totalFilesCount, final long totalBytesCount, final long writtenBytesCount) {
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onCompleted() {

    }

    /**
     * Collapses the info card as the list scrolls by scrubbing animators to a play time derived
     * from the first item's position. The animators are built from measured positions on the first
     * info view layout after attach.
     */
    private static class ScrollAnimator extends RecyclerView.OnScrollListener implements View.OnLayoutChangeListener {

        /**
         * A linear interpolator keeps animated progress proportional to play time, and so
         * proportional to scroll distance.
         */
        public static final LinearInterpolator INTERPOLATOR = new LinearInterpolator();

        private final KioskIssueInfoView issueInfoView;
        private final View buttonsContainer;
        private final View thumbContainer;
        private final View titleView;
        private final View descriptionView;
        private final View ratioContainer;

        /**
         * Filled by animateInfoLayout and scrubbed together in updateAnimationProgress.
         */
        private final List<ValueAnimator> animators;

        private RecyclerView recyclerView;

        ScrollAnimator(final KioskIssueInfoView issueInfoView) {
            this.issueInfoView = issueInfoView;
            this.buttonsContainer = issueInfoView.findViewById(AppResources.ViewIds.container_buttons);
            this.thumbContainer = issueInfoView.findViewById(AppResources.ViewIds.container_issue_thumb);
            this.titleView = issueInfoView.findViewById(AppResources.ViewIds.txt_issue_title);
            this.descriptionView = issueInfoView.findViewById(AppResources.ViewIds.txt_issue_description);
            this.ratioContainer = issueInfoView.findViewById(AppResources.ViewIds.container_ratio);

            this.animators = new ArrayList<>(10);
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        /**
         * Every scroll step re-scrubs all animators to the new position.
         */
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateAnimationProgress(recyclerView);
        }

        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            // Removes itself so the animators are built once per attach, from the first measured
            // layout. This relies on attach having stored recyclerView.
            v.removeOnLayoutChangeListener(this);
            animateInfoLayout(v);
            updateAnimationProgress(this.recyclerView);
        }

        public void attach(RecyclerView recyclerView) {
            // Only a LinearLayoutManager is accepted, because progress is computed from its
            // visible-item positions.
            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new IllegalArgumentException("Unsupported layout manager");
            }

            this.recyclerView = recyclerView;
            this.recyclerView.addOnScrollListener(this);

            // bind to layout changes to pre-calculate overlay translations
            this.issueInfoView.addOnLayoutChangeListener(this);
        }

        public void detach(RecyclerView recyclerView) {
            if (this.recyclerView != null) {
                this.recyclerView.removeOnScrollListener(this);
            }

            this.issueInfoView.removeOnLayoutChangeListener(this);
            this.recyclerView = null;
        }

        /**
         * Portrait: the card rises half its height, buttons and title move so their centres land
         * at 75% of its height, and the thumbnail shrinks to nothing from its top-left pivot while
         * fading. Landscape: the card slides left half its width and the thumbnail and description
         * fade.
         */
        private void animateInfoLayout(final View issueInfoContianer) {
            final int orienation = issueInfoContianer.getContext().getResources().getConfiguration().orientation;

            // setup animations
            if (orienation == Configuration.ORIENTATION_PORTRAIT) {
                int containerHeight = this.issueInfoView.getMeasuredHeight();
                int halfContainerHeight = containerHeight / 2;

                int closeButtonHeight = this.buttonsContainer.getMeasuredHeight();
                int ratioContainerPadding = this.ratioContainer.getPaddingTop();
                int closeButtonTop = this.buttonsContainer.getTop() + ratioContainerPadding;

                float closeButtonRestingY = containerHeight * 0.75f;
                // Example: card height 800 puts the resting line at 600. With a button height of
                // 100, a button top of 50 and a ratio padding of 20, the offset is 600 - 50 - 70 =
                // 480.
                float closeButtonFinalOffsetY = closeButtonRestingY - closeButtonHeight / 2f - closeButtonTop;

                int titleTop = this.titleView.getTop();
                float titleFinalOffsetY = closeButtonRestingY - this.titleView.getMeasuredHeight() / 2f - (titleTop + ratioContainerPadding);

                this.addAnimator(ObjectAnimator.ofFloat(this.issueInfoView, View.TRANSLATION_Y, 0, -halfContainerHeight));
                this.addAnimator(ObjectAnimator.ofFloat(this.issueInfoView, View.TRANSLATION_Y, 0, -halfContainerHeight));
                this.addAnimator(ObjectAnimator.ofFloat(this.issueInfoView, View.TRANSLATION_Y, 0, -halfContainerHeight));
                this.addAnimator(ObjectAnimator.ofFloat(this.buttonsContainer, View.TRANSLATION_Y, 0, closeButtonFinalOffsetY));

                this.addAnimator(ObjectAnimator.ofFloat(this.thumbContainer, View.TRANSLATION_Y, 0, halfContainerHeight));
                this.addAnimator(ObjectAnimator.ofFloat(this.thumbContainer, View.SCALE_X, 1, 0));
                this.addAnimator(ObjectAnimator.ofFloat(this.thumbContainer, View.SCALE_Y, 1, 0));
                this.addAnimator(ObjectAnimator.ofFloat(this.thumbContainer, View.ALPHA, 1, 0));
                this.addAnimator(ObjectAnimator.ofFloat(this.titleView, View.TRANSLATION_Y, 0, titleFinalOffsetY));
                this.addAnimator(ObjectAnimator.ofFloat(this.titleView, View.TRANSLATION_X, 0, -this.titleView.getLeft()));
                this.addAnimator(ObjectAnimator.ofFloat(this.descriptionView, View.TRANSLATION_Y, 0, halfContainerHeight));
                this.addAnimator(ObjectAnimator.ofFloat(this.descriptionView, View.TRANSLATION_X, 0, -this.descriptionView.getLeft()));
                this.addAnimator(ObjectAnimator.ofFloat(this.descriptionView, View.ALPHA, 1, 0));

                this.thumbContainer.setPivotX(0);
                this.thumbContainer.setPivotY(0);
            } else {
                float containerWidth = this.issueInfoView.getMeasuredWidth() / 2f;
                this.addAnimator(ObjectAnimator.ofFloat(this.issueInfoView, View.TRANSLATION_X, 0, -containerWidth));

                this.addAnimator(ObjectAnimator.ofFloat(this.thumbContainer, View.ALPHA, 1, 0));
                this.addAnimator(ObjectAnimator.ofFloat(this.descriptionView, View.ALPHA, 1, 0));

                this.addAnimator(ObjectAnimator.ofFloat(this.thumbContainer, View.TRANSLATION_X, 0, containerWidth));
            }
        }

        private void addAnimator(final ValueAnimator animator) {
            // Every animator lasts 1000 ms, the same scale updateAnimationProgress maps scroll
            // progress onto.
            animator.setDuration(1000);
            animator.setInterpolator(ScrollAnimator.INTERPOLATOR);
            this.animators.add(animator);
        }

        /**
         * Maps the first item's far edge to a play time. Example: L = 800 gives a scroll length of
         * 400. Bottom 800 means play time 0 (expanded), bottom 600 means 500, and bottom at or
         * below 400, or item 0 off screen, means 1000 (collapsed).
         */
        private void updateAnimationProgress(final RecyclerView recyclerView) {
            final int orientation = recyclerView.getContext().getResources().getConfiguration().orientation;
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstComplete = linearLayoutManager.findFirstVisibleItemPosition();
                int iiiHeight = getAnimationLength();
                int scrollLength = iiiHeight / 2;
                int offset = getAnimationOffset();
                int scrolledValue = 0;
                if (firstComplete == 0) {
                    View root = recyclerView.getChildAt(0);
                    if (root == null) {
                        // Item 0 being the first visible position means the recycler has at least
                        // one child.
                        throw new AssertionError("Should never happen");
                    }

                    scrolledValue = orientation == Configuration.ORIENTATION_PORTRAIT ? root.getBottom() : root.getRight();
                    // The edge is clamped to the range [L/2, L] so that the play time stays
                    // between 0 and 1000.
                    scrolledValue = Math.max(scrollLength, Math.min(iiiHeight, scrolledValue)) + offset;
                } else {
                    // no longer animating
                    scrolledValue = offset + scrollLength;
                }

                long playTime = (long) ((iiiHeight - (scrolledValue - offset)) / ((float) scrollLength) * 1000f);
                for (ValueAnimator animator : this.animators) {
                    if (animator != null) {
                        animator.setCurrentPlayTime(playTime);
                    }
                }

                // In landscape, page-info overlays of items after the first completely visible one
                // are fully shown and those before it hidden. The loop only runs when some item is
                // completely visible.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int firstComplete1 = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastComplete = linearLayoutManager.findLastVisibleItemPosition();
                    int i = firstComplete;
                    while (i < lastComplete + 1) {
                        if (i > 0 && firstComplete1 >= 0) {
                            View child = linearLayoutManager.findViewByPosition(i);
                            if (child != null) {
                                View pageInfo = child.findViewById(AppResources.ViewIds.container_page_info);
                                if (pageInfo != null) {
                                    if (i < firstComplete1) {
                                        pageInfo.setAlpha(0.0f);
                                    } else if (i > firstComplete1) {
                                        pageInfo.setAlpha(1.0f);
                                    }
                                }
                            }
                        }
                        i++;
                    }

                    if (firstComplete1 > 0 || firstComplete > 0) {
                        View firstChild = linearLayoutManager.findViewByPosition(firstComplete1);
                        if (firstChild != null) {
                            int left = firstChild.getLeft() + 1;
                            float right = issueInfoView.getRight() + issueInfoView.getTranslationX();
                            View pageInfo = firstChild.findViewById(AppResources.ViewIds.container_page_info);
                            if (left < right) {
                                // The first fully visible item fades as the card's right edge
                                // overlaps it. Example: card right 500 with translation -200 gives
                                // 300, item left 200 and scroll length 300 give progress 1/3, so
                                // alpha ≈ 0.67.
                                float progress = (right - left) / (float) scrollLength;
                                pageInfo.setAlpha(1f - progress);
                            }
                        }
                    }
                }
            }
        }

        /**
         * The collapse distance is the card's measured size along the scroll axis.
         */
        private int getAnimationLength() {
            int orientation = this.issueInfoView.getContext().getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_PORTRAIT ? this.issueInfoView.getMeasuredHeight() : this.issueInfoView.getMeasuredWidth();
        }

        /**
         * The card's own start position along the scroll axis; it is added to the edge in
         * updateAnimationProgress and subtracted again in the play time formula.
         */
        private int getAnimationOffset() {
            int orientation = this.issueInfoView.getContext().getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_PORTRAIT ? this.issueInfoView.getTop() : this.issueInfoView.getLeft();
        }
    }
}
