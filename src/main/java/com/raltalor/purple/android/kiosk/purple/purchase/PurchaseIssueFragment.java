/*
 * Shows the purchase screen for one issue: once the view exists it inflates the layout, injects
 * the issue info view, adds a payment options child fragment for the issue and subscribes to the
 * presenter's issue stream to display it. Between onStart and onStop a listener on the fragment's
 * event bus reloads the issue whenever a KioskPlaceholder event arrives, and onStart also posts an
 * IssuePurchaseEvent to the kiosk bus for each issue emitted. A nested helper collapses the issue
 * header as the options scroll by seeking prebuilt animations to the scroll offset instead of
 * playing them. onViewDetached disposes the display subscriptions and drops view references.
 */
package com.raltalor.purple.android.kiosk.purple.purchase;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskPaymentOptionsFragment;
import com.raltalor.purple.android.kiosk.purple.KioskPlaceholder;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.analytics.preview.IssuePurchaseEvent;
import com.raltalor.purple.android.kiosk.purple.tutorial.TutorialViews;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseIssueFragment extends KioskBaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(PurchaseIssueFragment.class);
    protected KioskIssueInfoView issueInfoView;
    KioskManagerImpl presenter;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private final AboStatusListener listener = new AboStatusListener(this);
    private NestedScrollView scroller;
    KioskStore issueSettings;
    private PurchaseLayoutAnimator layoutAnimator;
    private View previewPlaceholder;
    private boolean hidePurchaseButton;
    private String issueId;
    KioskApplication kiosk;

    public PurchaseIssueFragment() {
        super(true);
    }

    public static PurchaseIssueFragment newInstance(Issue issue) {
        // Issues created this way always show the purchase button.
        return newInstance(issue.getId(), false);
    }

    public static PurchaseIssueFragment newInstance(String issueId, boolean hidePurchaseButton) {
        PurchaseIssueFragment fragment = new PurchaseIssueFragment();
        Bundle bundle = new Bundle();
        // Both values go into the arguments bundle so they survive the fragment being recreated;
        // onCreate reads them back under the same keys.
        bundle.putString("issue_id", issueId);
        bundle.putBoolean("hidePurchaseButton", hidePurchaseButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Throws NullPointerException if the fragment was built without newInstance and so has no
        // arguments.
        Bundle arguments = com.google.common.base.Preconditions.checkNotNull(getArguments());
        this.issueId = IdConverter.toIssueId(arguments.getString("issue_id")); // the callers pass the content id
        this.hidePurchaseButton = arguments.getBoolean("hidePurchaseButton");
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_purchase_issue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.scroller = (NestedScrollView) view.findViewById(AppResources.ViewIds.scroller_purchase_options);
        this.issueInfoView = (KioskIssueInfoView) view.findViewById(AppResources.ViewIds.kiosk_issue_info);
        getPurpleKioskContextActivityComponent().inject(this.issueInfoView);
        this.previewPlaceholder = view.findViewById(AppResources.ViewIds.preview_issue_info_placeholder);
        this.layoutAnimator = new PurchaseLayoutAnimator(getActivity(), this.issueInfoView, this.previewPlaceholder, this.scroller);
        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation the child fragment manager restores the earlier payment options
        // fragment, so adding only when none exists avoids stacking a second one in the container.
        if (fragmentManager.findFragmentById(AppResources.ViewIds.container_payment_options) == null) {
            fragmentManager.beginTransaction().add(AppResources.ViewIds.container_payment_options, KioskPaymentOptionsFragment.newInstance(this.issueId)).commit();
        }
        // Runs after every view field above is set, because showIssue draws into issueInfoView as
        // soon as the stream emits.
        loadIssue();
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("onStart");
        // Registration is paired with unregister in onStop, so abo status events only reload the
        // issue while the fragment is started.
        this.mEventBus.register(this.listener);
        KioskEventBus eventBus = this.kiosk.getKiosk();
        // Tracking is skipped when the application has no kiosk bus; otherwise each issue the
        // stream emits posts one IssuePurchaseEvent.
        if (eventBus != null) {
            this.presenter.observeIssue(this.issueId).subscribe((io.reactivex.functions.Consumer<Issue>) issue -> trackPurchaseView(eventBus, issue), (io.reactivex.functions.Consumer<Throwable>) this::onTrackError);
        }
    }

    private static void trackPurchaseView(KioskEventBus eventBus, Issue issue) throws Exception {
        eventBus.post(new IssuePurchaseEvent(issue));
    }

    private void onTrackError(Throwable throwable) throws Exception {
        logger.warn("Could not track purchase view: {}", this.issueId);
    }

    @Override
    public void onStop() {
        this.mEventBus.unregister(this.listener);
        super.onStop();
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        // Disposing first stops showIssue from running after issueInfoView is set to null below.
        this.disposables.clear();
        this.scroller = null;
        if (this.issueInfoView != null) {
            this.issueInfoView.release();
            this.issueInfoView = null;
        }
        this.previewPlaceholder = null;
        if (this.layoutAnimator != null) {
            // Removes the global layout listener from the activity's content view, which outlives
            // this fragment's view.
            this.layoutAnimator.detach();
            this.layoutAnimator = null;
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return new ActionBarConfig(true, false, false, null, true, false, true, false);
    }

    /**
     * Reached through AboStatusListener; it subscribes again rather than reusing the existing
     * stream.
     */
    protected void onAboStatusChanged(KioskPlaceholder kioskPlaceholder) {
        logger.debug("onPrintAboStatusChanged");
        loadIssue();
    }

    private void onUpdateIssueError(Throwable e) throws Exception {
        logger.warn("Could not update issue: {}", this.issueId, e);
    }

    private void loadIssue() {
        // Every call adds a further subscription, and all of them are disposed together in
        // onViewDetached.
        this.disposables.add(this.presenter.observeIssue(this.issueId).subscribe((io.reactivex.functions.Consumer<Issue>) this::showIssue, (io.reactivex.functions.Consumer<Throwable>) this::onUpdateIssueError));
    }

    private void showIssue(Issue issue) {
        // hidePurchaseButton selects the subscription display mode, otherwise the plain purchase
        // mode is used.
        if (this.hidePurchaseButton) {
            this.issueInfoView.displayIssue(issue, this, KioskIssueInfoView.DisplayMode.PURCHASE_SUBSCRIPTION);
        } else {
            this.issueInfoView.displayIssue(issue, this, KioskIssueInfoView.DisplayMode.PURCHASE);
        }
    }

    private static final class AboStatusListener {
        private final PurchaseIssueFragment fragment;

        AboStatusListener(PurchaseIssueFragment fragment) {
            this.fragment = fragment;
        }

        @com.squareup.otto.Subscribe
        public void onPrintAboStatusChanged(KioskPlaceholder kioskPlaceholder) {
            this.fragment.onAboStatusChanged(kioskPlaceholder);
        }
    }

    /**
     * Collapses the issue header as the options scroll: each animator spans 1000 ms and is never
     * started, and the scroll position is turned into a play time between 0 and 1000 so the header
     * follows the finger in both directions.
     */
    private static class PurchaseLayoutAnimator implements NestedScrollView.OnScrollChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
        public static final LinearInterpolator interpolator = new LinearInterpolator();
        private final FragmentActivity activity;
        private final List<ValueAnimator> animators;
        protected final Context context;
        private final View contentView;
        private final KioskIssueInfoView issueInfoView;
        private final View placeholder;
        private final NestedScrollView scroller;
        private final Rect visibleFrame;

        PurchaseLayoutAnimator(FragmentActivity activity, KioskIssueInfoView issueInfoView, View placeholder, NestedScrollView scroller) {
            this.activity = activity;
            this.context = issueInfoView.getContext();
            this.issueInfoView = issueInfoView;
            this.placeholder = placeholder;
            this.scroller = scroller;
            // Scroll changes reach updateProgress through onScrollChange.
            this.scroller.setOnScrollChangeListener(this);
            this.animators = new ArrayList();
            this.visibleFrame = new Rect();
            this.contentView = this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // Global layout of the whole activity content is watched so changes to the visible
            // window area, not just this fragment's views, trigger onGlobalLayout.
            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            updateProgress(scrollX, scrollY);
        }

        @Override
        public void onGlobalLayout() {
            boolean z = false;
            this.contentView.getWindowVisibleDisplayFrame(this.visibleFrame);
            // Example: root height 1920 and visible bottom 1200 give bottomGap 720; with a 144 px
            // navigation bar, 720 - 144 = 576 > 0, so z becomes true.
            int bottomGap = this.contentView.getRootView().getHeight() - this.visibleFrame.bottom;
            Point navigationBarSize = TutorialViews.getNavigationBarSize(this.activity);
            // More of the window is covered at the bottom than the navigation bar takes up
            if (bottomGap - navigationBarSize.y > 0) {
                z = true;
            }
            if (z) {
                // While the bottom is covered the header is hidden only when it fills the whole
                // scroller height, leaving room for the payment options.
                if (this.scroller.getHeight() == this.issueInfoView.getHeight()) {
                    this.issueInfoView.setVisibility(View.GONE);
                    this.placeholder.setVisibility(View.GONE);
                }
            } else {
                this.issueInfoView.setVisibility(View.VISIBLE);
                this.placeholder.setVisibility(View.VISIBLE);
            }
            // New animators are built from the current measured sizes and added to the list, then
            // refreshProgress seeks all of them to the current scroll position.
            animateIssueInfo();
            refreshProgress();
        }

        public void detach() {
            this.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        private void animateIssueInfo() {
            View issueTitle = this.issueInfoView.findViewById(AppResources.ViewIds.txt_issue_title);
            View issueDescription = this.issueInfoView.findViewById(AppResources.ViewIds.txt_issue_description);
            View issueThumb = this.issueInfoView.findViewById(AppResources.ViewIds.container_issue_thumb);
            View issuePrice = this.issueInfoView.findViewById(AppResources.ViewIds.btn_issue_control);
            View ratio = this.issueInfoView.findViewById(AppResources.ViewIds.container_ratio);
            // The header moves up by half its measured height; with a height of 400 that is 200
            // px, and reductionInHeight below is 100.
            float translationY = ((float) this.issueInfoView.getMeasuredHeight()) / 2.0f;
            configureAnimator(ObjectAnimator.ofFloat(this.issueInfoView, View.TRANSLATION_Y, new float[]{0.0f, -translationY}));
            int sourcePaddingTop = this.issueInfoView.getPaddingTop();
            int issueTitleTop = issueTitle.getTop();
            int issueTitleHeight = issueTitle.getMeasuredHeight();
            float reductionInHeight = translationY / 2.0f;
            // With translationY 200, title top 40, title height 60, padding top 16 and
            // reductionInHeight 100, the title moves down by 200 - 40 + 100 - 30 - 16 = 214 while
            // its parent moves up 200.
            configureAnimator(ObjectAnimator.ofFloat(issueTitle, View.TRANSLATION_Y, new float[]{0.0f, ((translationY - ((float) issueTitleTop)) + (reductionInHeight - (((float) issueTitleHeight) / 2.0f))) - ((float) sourcePaddingTop)}));
            int targetPadding = ratio.getPaddingLeft();
            int sourcePaddingLeftTitle = issueTitle.getLeft();
            // Shifts the title left so its left edge ends at the ratio container's left padding;
            // left 180 with padding 16 gives -164.
            configureAnimator(ObjectAnimator.ofFloat(issueTitle, View.TRANSLATION_X, new float[]{0.0f, (float) (-sourcePaddingLeftTitle) + ((float) targetPadding)}));
            configureAnimator(ObjectAnimator.ofFloat(issueDescription, View.ALPHA, new float[]{1.0f, 0.0f}));
            configureAnimator(ObjectAnimator.ofFloat(issueDescription, View.TRANSLATION_Y, new float[]{0.0f, translationY}));
            int sourcePaddingLeftDescription = issueDescription.getLeft();
            configureAnimator(ObjectAnimator.ofFloat(issueDescription, View.TRANSLATION_X, new float[]{0.0f, (float) (-sourcePaddingLeftDescription) + ((float) targetPadding)}));
            int issuePriceHeight = issuePrice.getMeasuredHeight();
            int sourcePriceTop = issuePrice.getTop();
            // Same vertical formula as the title, applied to the control button's top and height.
            configureAnimator(ObjectAnimator.ofFloat(issuePrice, View.TRANSLATION_Y, new float[]{0.0f, (((translationY - ((float) sourcePriceTop)) + (reductionInHeight - (((float) issuePriceHeight) / 2.0f))) - ((float) sourcePaddingTop))}));
            configureAnimator(ObjectAnimator.ofFloat(issueThumb, View.ALPHA, new float[]{1.0f, 0.0f}));
            configureAnimator(ObjectAnimator.ofFloat(issueThumb, View.SCALE_X, new float[]{1.0f, 0.5f}));
            configureAnimator(ObjectAnimator.ofFloat(issueThumb, View.SCALE_Y, new float[]{1.0f, 0.5f}));
            // Pivoting at the bottom-left corner makes the thumbnail shrink toward that corner
            // instead of its centre.
            issueThumb.setPivotX(0.0f);
            issueThumb.setPivotY((float) issueThumb.getMeasuredHeight());
        }

        private void configureAnimator(ValueAnimator animator) {
            // 1000 ms matches the 1000f factor in updateProgress, so a play time equals the
            // collapse progress times 1000.
            animator.setDuration(1000);
            animator.setInterpolator(interpolator);
            this.animators.add(animator);
        }

        private void refreshProgress() {
            updateProgress(this.scroller.getScrollX(), this.scroller.getScrollY());
        }

        private void updateProgress(int scrollX, int scrollY) {
            // Animates only when the content can scroll more than half the header height;
            // otherwise the header could not fully collapse, so it is held at the start. Example:
            // measured height 400 and scrollY 100 give 100 / 200 = 0.5, a play time of 500.
            if (this.scroller.computeVerticalScrollRange() - this.scroller.getHeight() > this.issueInfoView.getHeight() / 2) {
                // Progress is clamped to 0..1; if the measured height is below 2 the divisor is 0,
                // so scrollY 0 yields NaN, which casts to 0, and any larger scrollY yields
                // Infinity, clamped to 1000.
                seekAnimators((long) (Math.min(1.0f, Math.max(0.0f, ((float) scrollY) / ((float) (this.issueInfoView.getMeasuredHeight() / 2)))) * 1000.0f));
            } else {
                seekAnimators(0);
            }
        }

        private void seekAnimators(long time) {
            for (ValueAnimator animator : this.animators) {
                // setCurrentPlayTime seeks a stopped animator and applies that frame without
                // starting playback.
                animator.setCurrentPlayTime(time);
            }
        }
    }
}
