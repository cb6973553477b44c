/*
 * Shows one catalog issue as a list or detail item: thumbnail, title, publication name, a
 * Mustache-rendered description, and a control button, delete button, subscribe button, progress
 * bar and ribbon whose look follows the issue's IssueState. displayIssue binds the issue and host
 * fragment, registers the view with the store, the issue storage and the connectivity monitor, and
 * starts the description, price and thumbnail loads; release undoes this. Store, storage, network
 * and lifecycle callbacks all funnel into updateUi, which re-reads the state and restyles every
 * control. Clicks dispatch by view id and state into purchase, download, cancel, open, update or
 * delete flows, with dialogs on the host fragment's child fragment manager.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.extensions.IssueExtensionsKt;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DownloadException;
import com.raltalor.purple.android.content.DownloadFailedException;
import com.raltalor.purple.android.content.ForbiddenException;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;
import com.raltalor.purple.android.content.UnauthorizedException;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementSession;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.tracking.events.issue.IssueOpenedEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Product;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;
import com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewActivity;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseEmptyState;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View that displays clickable download, progress, unlock or other button with context.
 *
 */
public class KioskIssueInfoView extends PercentRelativeLayout
        implements Application.ActivityLifecycleCallbacks, View.OnClickListener, ConnectivityListener,
        ContentManagerListener, StoreManager.StoreListener
{

    /**
     * Helper interface to allow the implementor to maintain control over downloading process and
     * change whether to start download immediately or call back after user confirmation.
     *
     * @see #setDownloadConfirmationCallback(DownloadConfirmationCallback)
     */
    public interface DownloadConfirmationCallback
    {
        /**
         * @return true if a user confirmation is required. If true, then download is started after
         * a call back to {@link Runnable#run()}.
         */
        boolean isConfirmationRequired();

        /**
         * Show a confirmation to the user and wait until the user responds before calling
         * {@link Runnable#run()}.
         *
         * @param runnable invoked after user confirmation
         */
        void confirm(Runnable runnable);
    }

    /**
     * Callback interface to notify listeners when the pending transaction is started.
     *
     * @see #startTransitionWhenReady(boolean)
     * @see #setPendingTransitionListener(PendingTransitionListener)
     */
    public interface PendingTransitionListener
    {
        /**
         * Notify listeners when the pending transaction is started.
         */
        void onPendingTransitionStarted();
    }

    /**
     * Helper property for animating the width of a view.
     * It allows you to change the width property of a view for keyframe animation
     */
    private static class WidthProperty extends Property<View, Integer>
    {
        /**
         * Registers the property under the label "width" with Integer values, so
         * ObjectAnimator.ofInt can drive it. The label is only a name; every read and write goes
         * through get and set below.
         */
        WidthProperty()
        {
            super(Integer.class, "width");
        }

        /**
         * Gets the current width of a view.
         *
         * @param view to get the width
         * @return the current width of the view
         */
        public Integer getWidth(final View view)
        {
            // Reads the width stored in the layout params, not the measured width. It can
            // therefore be one of the framework constants MATCH_PARENT or WRAP_CONTENT rather than
            // a pixel size, and an animator started from such a value interpolates from that
            // constant.
            return view.getLayoutParams().width;
        }

        /**
         * Sets the width of a view. If the value differs from the current one the view will perform a
         * layout.
         *
         * @param view to be manipulated
         * @param value the new width of the view
         */
        public void setWidth(final View view, final Integer value)
        {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Equal values are skipped, so animation frames that do not change the width cause no
            // layout pass. The comparison unboxes value, so value must not be null.
            if (lp.width != value)
            {
                lp.width = value;
                // Writing the params back and requesting layout makes the parent re-measure the
                // view with the new width on the next layout pass.
                view.setLayoutParams(lp);
                view.requestLayout();
            }
        }

        /**
         * Property contract that ObjectAnimator calls to read the start value when no explicit
         * start is given; it delegates to getWidth.
         */
        @Override
        public Integer get(final View object)
        {
            return getWidth(object);
        }

        /**
         * Called by ObjectAnimator on each animation frame with the interpolated width.
         */
        @Override
        public void set(final View object, final Integer value)
        {
            setWidth(object, value);
        }
    }

    /**
     * Helper property for animating left margins of a view.
     * It allows you to change the leftMargin property of a view for keyframe animation
     */
    private static class LeftMarginProperty extends Property<View, Integer>
    {
        /**
         * Same pattern as WidthProperty, but drives the left margin; the label "leftMargin" is
         * only a name.
         */
        LeftMarginProperty()
        {
            super(Integer.class, "leftMargin");
        }

        /**
         * Gets the current left margin of a view.
         *
         * @param view the view to get the left margin
         * @return the current left margin of the view
         */
        public Integer getLeftMargin(final View view)
        {
            // The cast requires the view's parent to supply MarginLayoutParams; any other params
            // type throws ClassCastException here and in setLeftMargin.
            return ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).leftMargin;
        }

        /**
         * Sets the left margin of a view. If the value differs from the current one the
         * view will perform a layout.
         *
         * @param view to be manipulated
         * @param value the new left margin of the view
         */
        public void setLeftMargin(final View view, final Integer value)
        {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            // As in setWidth, an unchanged margin triggers no layout, and value must not be null
            // because the comparison unboxes it.
            if (lp.leftMargin != value)
            {
                lp.leftMargin = value;
                view.setLayoutParams(lp);
                view.requestLayout();
            }
        }

        @Override
        public Integer get(final View object)
        {
            return getLeftMargin(object);
        }

        @Override
        public void set(final View object, final Integer value)
        {
            setLeftMargin(object, value);
        }
    }

    /**
     * Mustache escaper applied to every substituted value. Instead of HTML-escaping, it hands each
     * value to MiscUtils.newlinesToBr, the same conversion the template text gets before
     * compiling. Any markup inside a value therefore reaches Html.fromHtml without escaping.
     */
    private static class ValueFormatter implements Mustache.Escaper
    {
        @Override
        public String escape(final String s) {
            return MiscUtils.newlinesToBr(s);
        }
    }

    /**
     * Context the view is shown in. PURCHASE and PURCHASE_SUBSCRIPTION count as purchase mode in
     * isPurchaseMode. KIOSK is the only mode in which displayIssue makes the thumbnail clickable.
     * SINGLE_ISSUE updates outdated issues in place. PREVIEW ties thumbnail loading to the
     * postponed enter transition and makes purchaseIssue finish the activity.
     */
    public enum DisplayMode
    {
        KIOSK, PURCHASE, PURCHASE_SUBSCRIPTION, SINGLE_ISSUE, SEARCH, PREVIEW
    }

    private static final Logger LOG = LoggerFactory.getLogger(KioskIssueInfoView.class);

    /**
     * States in which a tap on the delete button opens the confirmation dialog. deleteIssue checks
     * both the issue and its preview issue against this set. It is the same set of states in which
     * switchButtonAnimation shows the delete button.
     */
    private static final EnumSet<IssueState> deleteConfirmStates = EnumSet
            .of(IssueState.CURRENT, IssueState.OUTDATED, IssueState.DOWNLOAD_CANCELLED,
                    IssueState.DOWNLOAD_FAILED);

    /**
     * States that count as a running preview download. While the preview issue is in one of them,
     * updateButtonEnabled disables the control button.
     */
    private static final EnumSet<IssueState> downloadingStates = EnumSet
            .of(IssueState.DOWNLOADING, IssueState.POST_PROCESSING);

    /**
     * Stateless property instances shared by all views; they only read and write the layout params
     * of the view passed in.
     */
    private static final WidthProperty widthProperty = new WidthProperty();

    private static final LeftMarginProperty leftMarginProperty = new LeftMarginProperty();

    /**
     * Collaborators assigned from outside the class. displayIssue, updateUi and the click handlers
     * dereference purchaseHelper, issueStateManager, connectivityMonitor, appSettings, navigator
     * and purchaseFragmentFactory without null checks, so they must be set before an issue is
     * displayed or clicked.
     */
    KioskManagerImpl kioskManager;

    ConnectivityMonitor connectivityMonitor;

    /**
     * Supplies the IssueState of an issue and receives cancel and delete calls. displayIssue
     * registers the view as its listener and release removes it.
     */
    IssueStorage issueStateManager;

    ApiUrlBuilder urlBuilderFactory;

    KioskAppConfig appSettings;

    /**
     * Answers whether an issue is purchased, starts purchases and fetches prices, and notifies
     * this view as a StoreListener.
     */
    StoreManager purchaseHelper;

    ActionUrlManager actionUrlManager;

    /**
     * Creates the home and purchase fragments that navigator opens for subscribe and purchase
     * taps.
     */
    KioskFragmentFactory purchaseFragmentFactory;

    EntitlementManager entitlementManager;

    /**
     * Opens fragments and content screens and supplies the event bus that receives
     * IssueOpenedEvent.
     */
    KioskApplication navigator;

    SettingsManager settingsManager;

    /**
     * Queue of fragments; startDownload polls one and opens it each time it finds one pending.
     */
    DownloadState pendingIssueQueue;

    /**
     * Child views are looked up in onFinishInflate. Any of them can be null when the layout has no
     * view with that id, which is why each use is guarded.
     */
    ImageView thumbnailView;

    private TextView titleView;

    private TextView publicationNameView;

    TextView descriptionView;

    private ProgressBar progressBar;

    private Button controlButton;

    private View subscribeButton;

    private ImageButton deleteButton;

    private ViewGroup buttonContainer;

    /**
     * Optional hook. When set and reporting that confirmation is required, download and update
     * runnables go to it instead of being posted directly.
     */
    private DownloadConfirmationCallback downloadConfirmation;

    /**
     * Holds the description and price subscriptions. release clears them, so results that arrive
     * after release are dropped.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set by displayIssue; null before the first display.
     */
    private DisplayMode displayMode;

    /**
     * The bound issue. It is null before displayIssue and after release, and updateUi and onClick
     * return early in that case.
     */
    Issue issue;

    /**
     * Glide request manager tied to the host fragment's lifecycle. It is created in displayIssue
     * and used to load the thumbnail and to clear it in release.
     */
    private RequestManager requestManager;

    /**
     * Cleared by disableFragmentBinding; it decides whether displayIssue hands the view to an
     * IssueInfoViewHost's binder.
     */
    private boolean fragmentBindingEnabled = true;

    /**
     * True while the activity hosting this view is paused, as tracked by the lifecycle callbacks.
     * It is only updated after bindIssue registered them. Failure dialogs are suppressed while it
     * is true.
     */
    private boolean paused;

    /**
     * Supplies the child fragment manager for every dialog and the lifecycle for Glide. The dialog
     * paths in openIssue, showOutdatedDialog and deleteIssue use it without a null check.
     */
    private Fragment hostFragment;

    private View thumbContainer;

    private ImageView ribbonImage;

    private TextView ribbonText;

    /**
     * The running progress animation, or null. animateProgress cancels it before starting a new
     * one, and its end listener resets it.
     */
    ObjectAnimator progressAnimator;

    /**
     * Compiled lazily on the first description build and never reset. A view rebound to another
     * issue keeps the template chosen for the first issue's coming-soon flag.
     */
    Template descriptionTemplate;

    // the animator set that was started last
    private AnimatorSet activeAnimator;

    /**
     * Built by setupAnimators from the current layout. It is null until then and after release,
     * and in that case showDeleteButton and hideDeleteButton do nothing.
     */
    private AnimatorSet showDeleteAnimator;

    private AnimatorSet hideDeleteAnimator;

    /**
     * Notified once the postponed enter transition has been started in startTransitionWhenReady.
     */
    PendingTransitionListener pendingTransitionListener;

    /**
     * The two readiness flags for the postponed enter transition. They are only ever set to true,
     * in startTransitionWhenReady.
     */
    private boolean thumbReady;

    private boolean contentReady;

    public KioskIssueInfoView(final Context context)
    {
        this(context, null);
    }

    public KioskIssueInfoView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Only calls the superclass. Child views are looked up in onFinishInflate, and the
     * collaborators are assigned from outside.
     */
    public KioskIssueInfoView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Each lookup returns null when the inflated layout has no view with that id; the rest of
        // the class checks these fields before use.
        thumbnailView = findViewById(R.id.img_issue_thumb);
        titleView = findViewById(R.id.txt_issue_title);

        publicationNameView = findViewById(R.id.txt_issue_publication_name);
        descriptionView = findViewById(R.id.txt_issue_description);

        controlButton = findViewById(R.id.btn_issue_control);
        subscribeButton = findViewById(R.id.btn_issue_subscribe);
        if (controlButton != null)
        {
            // The view handles clicks for the control, subscribe and delete buttons itself, and
            // for the thumbnail in KIOSK mode, dispatching by view id in onClick.
            controlButton.setOnClickListener(this);
        }
        if (subscribeButton != null)
        {
            subscribeButton.setOnClickListener(this);
        }

        deleteButton = findViewById(R.id.btn_delete_issue);
        if (deleteButton != null)
        {
            deleteButton.setOnClickListener(this);
            // Replaces the delete icon with a drawable tinted from a color state list, so its
            // color can follow the button's pressed or enabled state.
            final Drawable wrapped = ColorUtils2.tintDrawableWithStateList(getContext(), deleteButton.getDrawable(), R.color.btn_delete_issue_icon);
            deleteButton.setImageDrawable(wrapped);
        }

        progressBar = findViewById(R.id.progress_download);
        if (progressBar != null)
        {
            IssueUtils.tintProgressBar(progressBar);
        }

        buttonContainer = findViewById(R.id.container_buttons);

        thumbContainer = findViewById(R.id.container_issue_thumb);

        ribbonImage = findViewById(R.id.img_issue_ribbon);
        ribbonText = findViewById(R.id.txt_issue_ribbon);

        // One-shot listener: after the first layout it removes itself and posts updateUi(false).
        // The initial state is then applied without animation, once measured sizes exist and the
        // current layout pass has finished.
        addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int newOldLeft, final int newOldTop, final int newOldRight, final int newOldBottom)
            {
                removeOnLayoutChangeListener(this);

                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateUi(false);
                    }
                });
            }
        });
        // Permanent listener: every layout change rebuilds the delete-button animators, because
        // their target widths come from the container's measured width. setupAnimators itself
        // skips the rebuild while either animator is running.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

            setupAnimators(true);
        });
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, waits for the next layout once and re-applies the state
        // without animation. The permanent listener from onFinishInflate replaces both animator
        // sets on that layout, so activeAnimator matches neither. The posted updateUi(false)
        // therefore always starts one set and immediately ends it, snapping the buttons to the
        // widths for the new size.
        addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int newOldLeft, final int newOldTop, final int newOldRight, final int newOldBottom)
            {
                removeOnLayoutChangeListener(this);

                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateUi(false);
                    }
                });
            }
        });
    }

    /**
     * These store events need no UI change in this view.
     */
    @Override
    public void onCancelled()
    {
    }

    @Override
    public void onSynced()
    {
    }

    @Override
    public void onVerified()
    {
    }

    @Override
    public void onSubscribed()
    {
    }

    /**
     * Download and post-processing progress share one bar. percent is mapped through
     * MiscUtils.getHalfSize, with true for download and false for post-processing, and the bar is
     * animated towards the result over 1000 ms here and 100 ms for post-processing.
     */
    @Override
    public void onDownloadProgress(final ContentPackage downloadable, final int percent, final long speed, final long remainingTime)
    {
        animateProgress(downloadable, MiscUtils.getHalfSize(percent, true), 1000);
    }

    @Override
    public void onPostProcessingProgress(final ContentPackage downloadable, final int percent, final long speed, final long remainingTime)
    {
        animateProgress(downloadable, MiscUtils.getHalfSize(percent, false), 100);
    }

    @Override
    public void onContentPackageStateChanged(final ContentPackage downloadable, final ContentPackageState previous, final ContentPackageState state, final Object data)
    {
        // Storage events arrive for every package. Only those whose URL equals the bound issue's
        // URL or its preview issue's URL are handled here, so an issue must be bound while this
        // listener is registered.
        final String packageId = downloadable.getUrl();
        final Issue2 previewIssue = issue.getPreviewIssue();
        final boolean isPreviewIssue = previewIssue != null;
        if (!(packageId.equals(issue.getUrl()) || (isPreviewIssue && packageId.equals(previewIssue.getUrl()))))
        {
            return;
        }

        // The UI is refreshed first, so the button and progress bar reflect the new state before
        // any dialog appears.
        refreshUi();

        // Everything below concerns the progress bar and the failure dialogs. Without a progress
        // bar in the layout, the failure dialogs are skipped as well.
        if (progressBar == null)
        {
            return;
        }

        switch (state)
        {
            case DOWNLOAD_IN_PROGRESS:
                progressBar.setVisibility(VISIBLE);
                progressBar.setIndeterminate(false);
                break;
            case DOWNLOAD_POST_PROCESSING:
                progressBar.setVisibility(VISIBLE);
                progressBar.setIndeterminate(false);
                break;
            case DOWNLOAD_COMPLETE:
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(INVISIBLE);
                break;
            case DOWNLOAD_FAILED:
                progressBar.setVisibility(INVISIBLE);
                progressBar.setIndeterminate(false);
                // Dialogs are shown only while this view's activity is not paused and the host
                // fragment reports itself resumed. Otherwise the failure only changes the button
                // state through refreshUi.
                if (!paused && hostFragment != null && hostFragment.isResumed())
                {
                    final FragmentManager fragmentManager = hostFragment.getChildFragmentManager();
                    // The exception type passed as data selects the branch:
                    // DownloadFailedException is checked first and its cause picks a download
                    // dialog, then DownloadException selects the extraction dialogs. Each dialog
                    // is requested by tag with a factory lambda, so the dialog object is built
                    // only if FragmentTransactions.showDialogIfAbsent calls the factory.
                    if (data instanceof DownloadFailedException)
                    {
                        final Throwable cause = ((DownloadFailedException)data).getCause();
                        if (cause instanceof NotEnoughFreeSpaceException)
                        {
                            // To download
                            LOG.debug("Not enough space to download: {}", cause.toString());
                            // Space dialog with its extraction flag false;
                            // createExtractionSpaceDialog passes true for the same dialog class.
                            FragmentTransactions.showDialogIfAbsent(
                                    fragmentManager,
                                    NotEnoughSpaceDialogFragment.TAG,
                                    () -> KioskIssueInfoView.createNotEnoughSpaceDialog(cause)
                            );
                        }
                        else if (cause instanceof FileNotFoundException)
                        {
                            // FileNotFoundException leads to the issue-not-found dialog, which
                            // receives the failed package.
                            FragmentTransactions.showDialogIfAbsent(
                                    fragmentManager,
                                    IssueNotFoundDialogFragment.TAG,
                                    () -> KioskIssueInfoView.createIssueNotFoundDialog(downloadable)
                            );
                        }
                        else if (cause instanceof UnauthorizedException || cause instanceof ForbiddenException)
                        {
                            // To download
                            if (purchaseHelper.getPurchaseState(issue) instanceof PurchaseEmptyState)
                            {
                                // Authorization failure while the store reports an empty purchase
                                // state: an automatic entitlement login runs on the IO scheduler,
                                // and its success handler on the main thread may retry the
                                // download. Any other purchase state shows the paid-issue dialog
                                // instead.
                                entitlementManager.autoLogin()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                this::onEntitlementVerified,
                                                KioskIssueInfoView::logVerifyLoginError
                                        );
                            }
                            else
                            {
                                FragmentTransactions.showDialogIfAbsent(
                                        fragmentManager,
                                        PaidIssueDialogFragment.TAG,
                                        () -> createDownloadDialog()
                                );
                            }
                        }
                        else
                        {
                            // Any other download cause leads to the generic download error dialog.
                            FragmentTransactions.showDialogIfAbsent(
                                    fragmentManager,
                                    DownloadErrorDialogFragment.TAG,
                                    DownloadErrorDialogFragment::newInstance
                            );                        }
                    }
                    else if (data instanceof DownloadException)
                    {
                        // To extract
                        final Throwable cause = ((DownloadException)data).getCause();
                        // Extraction failures are split into lack of space, with a space dialog
                        // flagged as extraction, and any other cause, which is logged and gets the
                        // extraction error dialog.
                        if (cause instanceof NotEnoughFreeSpaceException)
                        {
                            LOG.debug("Not enough space to extract: {}", cause.toString());
                            FragmentTransactions.showDialogIfAbsent(
                                    fragmentManager,
                                    NotEnoughSpaceDialogFragment.TAG,
                                    () -> KioskIssueInfoView.createExtractionSpaceDialog(cause)
                            );
                        }
                        else
                        {
                            LOG.warn("Error during extraction");
                            FragmentTransactions.showDialogIfAbsent(
                                    fragmentManager,
                                    ExtractionErrorDialogFragment.TAG,
                                    ExtractionErrorDialogFragment::newInstance
                            );
                        }
                    }
                }
                break;
            // A cancelled download hides the bar; the button label and the delete button were
            // already updated by refreshUi.
            case DOWNLOAD_CANCELLED:
                progressBar.setVisibility(INVISIBLE);
                progressBar.setIndeterminate(false);
                break;
        }
    }

    /**
     * The cast holds because the only caller passes a cause already checked to be a
     * NotEnoughFreeSpaceException. false marks the download case.
     */
    private static DialogFragment createNotEnoughSpaceDialog(final Throwable cause)
    {
        return NotEnoughSpaceDialogFragment.newInstance((NotEnoughFreeSpaceException)cause, false);
    }

    private static DialogFragment createIssueNotFoundDialog(final ContentPackage downloadable)
    {
        return IssueNotFoundDialogFragment.newInstance(downloadable);
    }

    /**
     * Success handler for autoLogin. The session is not inspected; only the config feature flag
     * decides whether downloadIssue runs again for the bound issue, with the control button as its
     * view.
     */
    private void onEntitlementVerified(final EntitlementSession entitlementSession) throws Exception
    {
        if (appSettings.isConfigFeatureEnabled())
        {
            downloadIssue(controlButton, issue);
        }
    }

    /**
     * Error handler for autoLogin. It only logs, so a failed login leaves the failure state and
     * the button as they are.
     */
    private static void logVerifyLoginError(final Throwable err) throws Exception
    {
        LOG.warn("Verify login failed: {}", err.getMessage(), err);
    }

    /**
     * Used as the factory for the paid-issue dialog after an authorization failure. It asks
     * hasPurchaseOptions, while openIssue asks IssueExtensionsKt.purchaseOptionsAvailable for the
     * same dialog.
     */
    private DialogFragment createDownloadDialog()
    {
        final boolean hasPurchaseOptions = hasPurchaseOptions();
        return PaidIssueDialogFragment.newInstance(issue, isPurchaseMode(), hasPurchaseOptions);
    }

    /**
     * Same dialog as createNotEnoughSpaceDialog, with the extraction flag set to true.
     */
    private static DialogFragment createExtractionSpaceDialog(final Throwable cause)
    {
        return NotEnoughSpaceDialogFragment.newInstance((NotEnoughFreeSpaceException)cause, true);
    }

    @Override
    public void onClick(final View view)
    {
        // Clicks are ignored when no issue is bound, that is before displayIssue or after release.
        if (issue == null)
        {
            return;
        }
        final int id = view.getId();
        // The thumbnail tap opens the preview activity with a shared-element transition. It only
        // works when the view's context is an Activity.
        if (id == R.id.img_issue_thumb)
        {
            if (getContext() instanceof Activity)
            {
                final Activity activity = (Activity)getContext();
                final Intent intent = KioskIssuePreviewActivity.createIntent(getContext(), issue);

                // The thumbnail container is the shared element, matched by the per-issue
                // transition name that displayIssue set on it.
                final View shared = thumbContainer;
                final String transitionName = ViewCompat.getTransitionName(shared);
                final List<Pair<View, String>> sharedElements = new ArrayList<>();
                sharedElements.add(new Pair<>(shared, transitionName));

                // From API 21, the status and navigation bar backgrounds are added as shared
                // elements under the names the framework uses for them, when the decor view has
                // them.
                if (Build.VERSION.SDK_INT >= 21)
                {
                    View decor = activity.getWindow().getDecorView();

                    View toolbar = decor.findViewById(R.id.toolbar);
                    View appBar = (View)toolbar.getParent();
                    // The toolbar's parent is taken as the app bar, so the activity must have a
                    // view with id toolbar. The toolbar is hidden once the app bar has scrolled
                    // off by at least its height, e.g. height 56 and y -56 gives 56 >= 56. The
                    // hide is posted to run after the current frame.
                    if (-appBar.getY() >= appBar.getHeight())
                    {
                        toolbar.post(() -> KioskIssueInfoView.hideView(toolbar));
                    }

                    View statusBarBackground = decor.findViewById(android.R.id.statusBarBackground);
                    if (statusBarBackground != null)
                    {
                        sharedElements.add(new Pair<>(statusBarBackground, "android:status:background"));
                    }

                    View navigationBarBackground = decor.findViewById(android.R.id.navigationBarBackground);
                    if (navigationBarBackground != null)
                    {
                        sharedElements.add(new Pair<>(navigationBarBackground, "android:navigation:background"));
                    }
                }

                Pair<View, String>[] sharedElementsArray = sharedElements
                                                                   .toArray(new Pair[sharedElements.size()]);
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElementsArray);

                // The result is delivered to the activity's onActivityResult, not to this view.
                ActivityCompat.startActivityForResult(activity, intent, 10, activityOptionsCompat.toBundle());
            }
        }
        else
        {
            if (id == R.id.btn_issue_control)
            {
                IssueState issueState = issueStateManager.getIssueState(issue);
                // An edition with the property channel=true marks an internal issue. Outside
                // SINGLE_ISSUE mode it is opened regardless of download state, and openIssue still
                // routes an unpaid one to the purchase home.
                boolean isInternalIssue = issue.getEdition().hasProperty("channel", "true");
                if (isInternalIssue && displayMode != DisplayMode.SINGLE_ISSUE)
                {
                    openIssue();
                }
                else
                {
                    boolean isBought = purchaseHelper.isPurchased(issue);
                    boolean isPaid = issue.isPaid();
                    // isLocked means paid and not yet purchased; the OUTDATED and CURRENT cases
                    // use it, while the other cases repeat the same check inline.
                    boolean isLocked = isPaid && !isBought;
                    switch (issueState)
                    {
                        // For an issue not downloaded, or after a failed or cancelled download: an
                        // unpaid paid issue goes to purchase, and anything else starts or restarts
                        // the download. The button labels from updateButtonText show the price or
                        // purchase label versus download, retry or resume accordingly.
                        case UNAVAILABLE:
                            if (isPaid && !purchaseHelper.isPurchased(issue))
                            {
                                purchaseIssue();
                            }
                            else
                            {
                                downloadIssue(view, issue);
                            }
                            break;

                        case DOWNLOAD_FAILED:
                            if (isPaid && !purchaseHelper.isPurchased(issue))
                            {
                                purchaseIssue();
                            }
                            else
                            {
                                downloadIssue(view, issue);
                            }
                            break;

                        case DOWNLOAD_CANCELLED:
                            if (isPaid && !purchaseHelper.isPurchased(issue))
                            {
                                purchaseIssue();
                            }
                            else
                            {
                                downloadIssue(view, issue);
                            }
                            break;

                        // While queued or downloading, the button reads queued or pause, and a tap
                        // cancels the download of the issue and its preview.
                        case DOWNLOAD_QUEUED:
                        case DOWNLOADING:
                            cancelDownload(view);
                            break;

                        // No action while post-processing; updateButtonEnabled also disables the
                        // button in this state.
                        case POST_PROCESSING:
                            // ignore
                            break;

                        // Outdated: a locked issue goes through openIssue, which shows the
                        // paid-issue dialog. SINGLE_ISSUE mode updates directly, and other modes
                        // ask first through the new-version dialog.
                        case OUTDATED:
                            if (isLocked)
                            {
                                openIssue();
                            }
                            else
                            {
                                if (displayMode == DisplayMode.SINGLE_ISSUE)
                                {
                                    updateIssue();
                                }
                                else
                                {
                                    showOutdatedDialog();
                                }
                            }
                            break;

                        // In purchase mode a locked current issue starts the purchase flow; in
                        // every other case the issue is opened.
                        case CURRENT:
                            if (this.isPurchaseMode() && isLocked)
                            {
                                purchaseIssue();
                            }
                            else
                            {
                                openIssue();
                            }
                            break;
                    }
                }
            }
            else if (id == R.id.btn_delete_issue)
            {
                deleteIssue();
            }
            else if (id == R.id.btn_issue_subscribe)
            {
                // Custom subscription UI opens the purchase home. Otherwise the purchase fragment
                // opens for this issue's URL with the flag true, where purchaseIssue passes false.
                Fragment fragment;
                if (appSettings.isSubscriptionCustomUiEnabled())
                {
                    fragment = purchaseFragmentFactory.createHomeFragment();
                }
                else
                {
                    fragment = purchaseFragmentFactory.createPurchaseFragment(issue.getUrl(), true);
                }
                navigator.openFragment(fragment);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE, so the toolbar keeps its layout space while the transition runs.
     */
    static private void hideView(View view)
    {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPurchaseFailed(final String purchaseId, final BillingServiceStrategy.BillingListener.FailureReason failureReason)
    {
        LOG.warn("onPurchaseFailure[productId={}, reason={}]", purchaseId, failureReason);
        // Only BILLING_UNAVAILABLE leads to a dialog. Every displayed view registers with the
        // store, so the product id check keeps the dialog to the view whose issue failed.
        if (failureReason == BillingServiceStrategy.BillingListener.FailureReason.BILLING_UNAVAILABLE)
        {
            if (hostFragment != null && issue != null && purchaseId.equals(issue.getProductId()))
            {
                FragmentTransactions.showDialogIfAbsent(
                        hostFragment.getChildFragmentManager(),
                        BillingUnavailableDialogFragment.TAG,
                        BillingUnavailableDialogFragment::newInstance
                );
            }
        }
    }

    /**
     * A successful purchase changes isPurchased, so labels, colors and the subscribe button are
     * recomputed.
     */
    @Override
    public void onPurchaseSucceeded(final String purchaseId, final Receipt receipt)
    {
        refreshUi();
    }

    @Override
    public void onIdle()
    {
        refreshUi();
    }

    @Override
    public void onStarted()
    {
        refreshUi();
    }

    @Override
    public void onCompleted()
    {
        refreshUi();
    }

    /**
     * On refresh, any queued or running download of the issue and its preview is cancelled and the
     * progress animation ended, jumping the bar to its target, before the UI is redrawn.
     */
    @Override
    public void onRefreshed()
    {
        IssueState state = issueStateManager.getIssueState(issue);

        switch (state)
        {
            case DOWNLOAD_QUEUED:
            case DOWNLOADING:
            {
                issueStateManager.cancelIssue(issue);
                issueStateManager.cancelIssue(issue.getPreviewIssue());

                if (progressAnimator != null)
                {
                    progressAnimator.end();
                }
                break;
            }
        }

        refreshUi();
    }

    /**
     * Connectivity feeds updateButtonEnabled: outside the OUTDATED, CURRENT and POST_PROCESSING
     * states the button needs a connection.
     */
    @Override
    public void onNetworkConnected(final NetworkType networkType)
    {
        refreshUi();
    }

    @Override
    public void onNetworkDisconnected()
    {
        refreshUi();
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState)
    {
        // not needed
    }

    @Override
    public void onActivityDestroyed(final Activity activity)
    {
        // not needed
    }

    @Override
    public void onActivityPaused(final Activity activity)
    {
        // The callbacks fire for every activity of the application. Comparing identity hash codes
        // with the view's context limits paused to the activity instance that hosts this view.
        if (System.identityHashCode(activity) == System.identityHashCode(getContext()))
        {
            paused = true;
        }
    }

    @Override
    public void onActivityResumed(final Activity activity)
    {
        if (System.identityHashCode(activity) == System.identityHashCode(getContext()))
        {
            paused = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle outState)
    {
        // not needed
    }

    @Override
    public void onActivityStarted(final Activity activity)
    {
        // not needed
    }

    @Override
    public void onActivityStopped(final Activity activity)
    {
        // not needed
    }

    /**
     * Registers the lifecycle callbacks that keep paused up to date; release unregisters them.
     * Calling displayIssue directly skips this registration, so paused then stays false. Animators
     * are built from the current measurements and rebuilt by the layout listener once sizes
     * change.
     */
    public void bindIssue(final Issue issue, final Fragment fragment)
    {
        ((Application)getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);

        setupAnimators(true);

        displayIssue(issue, fragment, DisplayMode.KIOSK);
    }

    @SuppressLint("CheckResult")
    public void displayIssue(final Issue issue, final Fragment fragment, final DisplayMode mode)
    {
        // In edit mode, or for a null issue, nothing is bound and any previously bound issue
        // stays.
        if (isInEditMode() || issue == null)
        {
            LOG.warn("displayIssue called in edit mode or without issue");
        }
        else
        {
            // True only when the very same Issue instance is displayed again. updateUi then
            // animates the button change, while a different issue snaps into place without
            // animation.
            boolean sameIssue = this.issue != null && System.identityHashCode(issue) == System.identityHashCode(this.issue);

            this.issue = issue;
            this.displayMode = mode;
            this.hostFragment = fragment;
            // Unless disableFragmentBinding was called, a host implementing IssueInfoViewHost
            // receives this view through its binder.
            if (fragmentBindingEnabled && fragment instanceof IssueInfoViewHost)
            {
                ((IssueInfoViewHost)fragment).getIssueInfoViewBinder().bind(this);
            }
            this.requestManager = Glide.with(fragment);

            // Registers with the store, the issue storage and the connectivity monitor, whose
            // callbacks all refresh the UI; release removes all three registrations.
            this.purchaseHelper.addListener(this);
            issueStateManager.addListener(this);
            connectivityMonitor.registerConnectivityListener(this);

            // Only KIOSK mode sets the thumbnail click listener here; other modes leave it as it
            // was.
            if (mode == DisplayMode.KIOSK && thumbnailView != null)
            {
                thumbnailView.setOnClickListener(this);
            }

            // Transition names are built from format string resources with the issue's id, so each
            // issue gets its own names and a list item can be matched to the detail screen's
            // views. The container also stores its name as its tag.
            if (thumbContainer != null)
            {
                String transitionName = getTemplateString(R.string.transition_name_issue_thumb_with_id, issue);
                thumbContainer.setTag(transitionName);
                ViewCompat.setTransitionName(thumbContainer, transitionName);
            }
            if (titleView != null)
            {
                ViewCompat
                        .setTransitionName(titleView, getTemplateString(R.string.transition_name_issue_title,
                                issue));
            }
            if (controlButton != null)
            {
                ViewCompat.setTransitionName(
                        controlButton, getTemplateString(R.string.transition_name_issue_control, issue));
            }
            if (deleteButton != null)
            {
                ViewCompat.setTransitionName(
                        deleteButton, getTemplateString(R.string.transition_name_issue_toc, issue));
            }
            // State-dependent UI is applied before the texts; animation is used only when the same
            // instance is displayed again.
            updateUi(sameIssue);

            ViewUtils.setText(titleView, issue.getDisplayName());
            ViewUtils.setText(publicationNameView, issue.getEdition().getDisplayName());
            if (descriptionView != null)
            {
                // The description is rendered on the computation scheduler and set on the main
                // thread. singleOrError turns the one-item Observable into a Single.
                // buildFormattedDescription reads the issue field when it runs, so if the view is
                // rebound first, the newer issue is rendered.
                disposables.add(
                        getFormattedDescription()
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .singleOrError()
                                .subscribe(
                                        this::setDescriptionText,
                                        KioskIssueInfoView::logDescriptionError
                                )
                );
                ViewCompat.setTransitionName(descriptionView,
                        getTemplateString(R.string.transition_name_issue_pages, issue));
            }
            // The price is fetched only for paid issues with a product id but no formatted price
            // yet. onIssueLoaded then refreshes, so the button shows the price instead of the
            // purchase label.
            if (issue.isPaid() && issue.hasProductId() && !issue.hasFormattedPrice())
            {
                disposables.add(
                        purchaseHelper.fetch(issue)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        this::onIssueLoaded,
                                        KioskIssueInfoView::logPriceError
                                )
                );
            }
            if (thumbnailView != null)
            {
                String thumbnailUrl = issue.getThumbnailUrl();
                if (!TextUtils.isEmpty(thumbnailUrl))
                {
                    // URL building is deferred to the computation scheduler, and Glide starts the
                    // load on the main thread. An empty URL shows the fallback drawable and counts
                    // the thumbnail as loaded at once, so a PREVIEW transition is not held.
                    Observable.defer(() -> buildThumbnailUrl(thumbnailUrl))
                            .singleOrError()
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    this::loadThumbnail,
                                    KioskIssueInfoView::logThumbnailError
                            );
                }
                else
                {
                    thumbnailView.setImageResource(R.drawable.fallback);
                    onThumbnailLoaded();
                }
            }
        }
    }

    /**
     * Success handler for the description; it runs on the main thread through observeOn.
     */
    private void setDescriptionText(CharSequence text) throws Exception
    {
        descriptionView.setText(text);
    }

    private static void logDescriptionError(Throwable error) throws Exception
    {
        LOG.warn("Error getting formatted description", error);
    }

    /**
     * The updated issue is not read here; refreshUi picks up the price through the bound issue.
     */
    private void onIssueLoaded(final Issue updatedIssue) throws Exception
    {
        refreshUi();
    }

    private static void logPriceError(final Throwable t) throws Exception
    {
        LOG.warn("getPrice error: {}", t.getMessage());
    }

    /**
     * Wraps the built URI string in a one-item Observable, which singleOrError in displayIssue
     * requires.
     */
    private ObservableSource<String> buildThumbnailUrl(String thumbnailUrl) throws Exception
    {
        return Observable.just(urlBuilderFactory
                .buildUriBuilder(thumbnailUrl)
                .build()
                .toString());
    }

    /**
     * The load is sized to the thumbnail view's measured width and height at the moment the URL
     * arrives.
     */
    private void loadThumbnail(String thumbUrl) throws Exception
    {
        requestManager.asDrawable()
                .load(thumbUrl)
                .apply(RequestOptions.overrideOf(
                        thumbnailView.getMeasuredWidth(),
                        thumbnailView.getMeasuredHeight()))
                .listener(new RequestListener<Drawable>()
                {
                    // Failure and success both count as the thumbnail being loaded, so a failing
                    // image does not hold the PREVIEW transition. Returning false leaves Glide's
                    // own handling of the result in place.
                    @Override
                    public boolean onLoadFailed(final GlideException glideException, final Object model, final Target<Drawable> target, final boolean isFirstResource)
                    {
                        onThumbnailLoaded();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource)
                    {
                        onThumbnailLoaded();
                        return false;
                    }
                })
                .into(thumbnailView);
    }

    private static void logThumbnailError(final Throwable t) throws Exception
    {
        LOG.warn("Error loading thumbnail", t);
    }

    /**
     * Undoes displayIssue and bindIssue: it clears the Glide request, drops the animator
     * references, unregisters every listener, cancels the subscriptions and unbinds the issue, so
     * later clicks return early.
     */
    public void release()
    {
        if (thumbnailView != null && requestManager != null)
        {
            requestManager.clear(thumbnailView);
        }
        activeAnimator = null;
        showDeleteAnimator = null;
        hideDeleteAnimator = null;

        if (issueStateManager != null)
        {
            issueStateManager.removeListener(this);
        }
        if (purchaseHelper != null)
        {
            purchaseHelper.unregisterListener(this);
        }
        if (connectivityMonitor != null)
        {
            connectivityMonitor.unregisterConnectivityListener(this);
        }
        // clear rather than dispose keeps the container usable, so a later displayIssue can add
        // new subscriptions to it.
        disposables.clear();

        ((Application)getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);

        issue = null;
    }

    /**
     * By default, {@link KioskIssueInfoView} binds itself to the lifecycle of the host fragment.
     * Call this method before {@link #bindIssue(Issue, Fragment)} or {@link #displayIssue(Issue, Fragment, DisplayMode)}
     * to disable that behavior so its your responsibility to release resources from {@link KioskIssueInfoView}
     * when the host fragment is destroyed.
     *
     * @see #bindIssue(Issue, Fragment)
     * @see #displayIssue(Issue, Fragment, DisplayMode)
     */
    public void disableFragmentBinding()
    {
        fragmentBindingEnabled = false;
    }

    /**
     * A null callback means downloads and updates start without confirmation.
     */
    public void setDownloadConfirmationCallback(DownloadConfirmationCallback downloadConfirmationCallback)
    {
        this.downloadConfirmation = downloadConfirmationCallback;
    }

    /**
     * Marks one of two parts as ready. Once both parts are ready,
     * {@link FragmentActivity#supportStartPostponedEnterTransition()} is called before the next draw.
     *
     * @param thumbnail selects which of the two parts is ready
     */
    public void startTransitionWhenReady(boolean thumbnail)
    {
        // true sets thumbReady and false sets contentReady. onThumbnailLoaded passes false, so
        // thumbReady has to come from a caller passing true.
        if (thumbnail)
        {
            thumbReady = true;
        }
        else
        {
            contentReady = true;
        }

        if (thumbReady && contentReady)
        {
            // The postponed transition starts at the next pre-draw, after this frame's layout. The
            // listener removes itself, so each call starts the transition once, and every call
            // made after both flags are true adds another listener. The context must be a
            // FragmentActivity for the cast.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    ((FragmentActivity)getContext()).supportStartPostponedEnterTransition();
                    if (pendingTransitionListener != null)
                    {
                        pendingTransitionListener.onPendingTransitionStarted();
                    }
                    // Returning true lets the frame draw.
                    return true;
                }
            });
        }
    }

    /**
     * Sets the listener that is notified when the postponed enter transition is started.
     *
     * @param listener the listener to notify
     */
    public void setPendingTransitionListener(PendingTransitionListener listener)
    {
        this.pendingTransitionListener = listener;
    }

    protected boolean hasPurchaseOptions()
    {
        // Any of entitlement, coupons or print subscription counts as a purchase option. Otherwise
        // the edition's subscriptions are filtered by isMatchingChannelOption, and the result is
        // true only if one remains. Example: two subscriptions, this issue not the edition's
        // current one, neither unlocking all content, gives an empty list and false.
        if (appSettings.isEntitlementEnabled() || appSettings.isCouponsEnabled() || appSettings.isPrintSubscriptionEnabled())
        {
            return true;
        }
        // blockingGet runs on the calling thread; fromIterable over the subscription list emits
        // synchronously.
        List<Subscription> filteredSubscriptions = Observable
                .fromIterable(issue
                        .getEdition()
                        .getSubscriptions())
                .filter(this::isMatchingChannelOption)
                .toList()
                .blockingGet();
        return !filteredSubscriptions.isEmpty();
    }

    /**
     * When this issue is its edition's current issue, every subscription matches; otherwise only
     * subscriptions that unlock all content do. getCurrentIssueId must not be null for equals.
     */
    private boolean isMatchingChannelOption(final Subscription subscription) throws Exception
    {
        return issue.getEdition().getCurrentIssueId().equals(issue.getIssueId()) || subscription.isUnlocksAllContent();
    }

    /**
     * Creates the animators that show and hide the delete button.
     * Does nothing if one of the button views is missing, or if the animators already exist
     * and {@code force} is false.
     *
     * @param force true in order to enforce new animators (for layout change)
     */
    void setupAnimators(final boolean force)
    {
        final ViewGroup container = buttonContainer;
        final Button button = controlButton;
        final ImageButton delete = deleteButton;
        final boolean allViewsAreNotNull = container != null && button != null && delete != null;
        // With force false, existing animators are kept; both layout listeners and bindIssue pass
        // true.
        final boolean animatorsAlreadySet = showDeleteAnimator != null && hideDeleteAnimator != null && !force;
        if (!allViewsAreNotNull || animatorsAlreadySet)
        {
            return;
        }

        // ignore layout change during running animator
        if (showDeleteAnimator != null && showDeleteAnimator.isStarted()
                || hideDeleteAnimator != null && hideDeleteAnimator.isStarted())
        {
            LOG.debug("Ignore layout for running animator");
            return;
        }

        final Resources res = getResources();
        // Usable row width: the container's measured width minus start and end padding. Example:
        // 400 measured with 16 padding on each side gives 368. With a minimum delete width of 48
        // and a right margin of 8, showing sets the control button to 368-48-8 = 312 and the
        // delete button to 48 wide with an 8 margin. Hiding sets the control button to 368 and the
        // delete button to 0 wide with a 0 margin.
        final int width = container.getMeasuredWidth() - container.getPaddingStart() - container
                .getPaddingEnd();

        final int minimumWidth = res.getDimensionPixelSize(R.dimen.list_item_kiosk_delete_button_min_width);
        final int rightMargin = res.getDimensionPixelSize(R.dimen.list_item_kiosk_buttons_margin_right);

        // The delete button always animates to its minimum width; no other width is computed.
        final int deleteButtonWidth = minimumWidth;

        {
            // open animation
            final Animator showButtonWidth = (ObjectAnimator)ObjectAnimator.ofInt(button,
                    widthProperty, width - deleteButtonWidth - rightMargin);
            final Animator showDeleteWidth = (ObjectAnimator)ObjectAnimator.ofInt(delete,
                    widthProperty, deleteButtonWidth);
            final Animator showDeleteMargin = (ObjectAnimator)ObjectAnimator.ofInt(delete,
                    leftMarginProperty, rightMargin);

            // The three animators play together. At both end points, control width plus delete
            // width plus margin equals the usable width.
            showDeleteAnimator = new AnimatorSet();
            showDeleteAnimator.playTogether(showButtonWidth, showDeleteWidth, showDeleteMargin);
        }

        {
            // close animation
            final Animator hideButtonWidth = (ObjectAnimator)ObjectAnimator.ofInt(button,
                    widthProperty, width);
            final Animator hideDeleteWidth = (ObjectAnimator)ObjectAnimator.ofInt(delete,
                    widthProperty, 0);
            final Animator hideDeleteMargin = (ObjectAnimator)ObjectAnimator.ofInt(delete,
                    leftMarginProperty, 0);

            // The hide set collapses the delete button and its margin to zero and gives the whole
            // usable width back to the control button.
            hideDeleteAnimator = new AnimatorSet();
            hideDeleteAnimator.playTogether(hideButtonWidth, hideDeleteWidth, hideDeleteMargin);
        }
    }

    /**
     * Formats a string resource with the publication's id as its only argument; used for the
     * per-issue transition names.
     */
    private String getTemplateString(final int resId, final Publication publication)
    {
        return getFormattedResourceString(resId, publication.getId());
    }

    /**
     * Coming-soon issues use their own description template resource.
     */
    private String getIssueDescription(final Issue issue)
    {
        if (issue.isComingSoon())
        {
            return getResourceString(R.string.kiosk_issue_coming_soon_description_template);
        }
        else
        {
            return getResourceString(R.string.kiosk_issue_description_template);
        }
    }

    /**
     * fromCallable defers the build until subscription, so it runs on the scheduler chosen in
     * displayIssue.
     */
    private Observable<CharSequence> getFormattedDescription()
    {
        return Observable
                .fromCallable(this::buildFormattedDescription);
    }

    private CharSequence buildFormattedDescription() throws Exception
    {
        // Runs on the computation scheduler while release may clear the field on the main thread.
        // Reading the field once keeps one issue for the whole build, and a null issue yields an
        // empty description.
        final Issue issue = this.issue;
        if (issue == null)
        {
            return "";
        }
        if (descriptionTemplate == null)
        {
            String template = MiscUtils.newlinesToBr(getIssueDescription(issue));
            // Missing and null values render as empty strings, and values pass through
            // ValueFormatter instead of HTML escaping.
            descriptionTemplate = Mustache.compiler().withEscaper(new ValueFormatter()).defaultValue("").nullValue("").compile(template);
        }

        final Publication2 edition = issue.getEdition();
        final List<Property2> editionProperties = edition.getProperties();
        final List<Property2> issueProperties = issue.getProperties();

        // Capacity for the 8 fixed keys plus one entry per property.
        final Map<String, String> values = new HashMap<>(8 + editionProperties.size() + issueProperties.size());

        // Insertion order sets precedence. Edition properties can override publication_id and
        // publication_name, the issue's fixed keys override edition properties with the same
        // names, and issue properties override all of those. The four computed values for size,
        // page count, date and description win over everything.
        values.put("publication_id", edition.getId());
        values.put("publication_name", edition.getDisplayName());
        for (final Property2 property : editionProperties)
        {
            values.put(property.getName(), property.getValue());
        }

        values.put("issue_id", issue.getIssueId());
        values.put("issue_name", issue.getDisplayName());
        for (final Property2 property : issueProperties)
        {
            values.put(property.getName(), property.getValue());
        }
        values.put("issue_content_length", IssueUtils.getFormattedSize(issue));
        values.put("issue_number_of_pages", IssueUtils.getPageCountText(getContext(), issue));
        // The publication date is formatted in the MEDIUM style of the device's default locale.
        values.put("issue_pub_date", DateFormat.getDateInstance(
                DateFormat.MEDIUM, Locale.getDefault())
                .format(issue.getPublicationDate()));
        values.put("issue_description", issue.getDisplayDescription());

        // The rendered template is parsed as HTML into styled text for the description view.
        return Html.fromHtml(descriptionTemplate.execute(values));
    }

    /**
     * Same package filter as onContentPackageStateChanged. progress is the already mapped bar
     * value, and duration is in milliseconds.
     */
    private void animateProgress(final ContentPackage downloadable, final int progress, final long duration)
    {
        Issue issue = this.issue;
        if (progressBar == null)
        {
            return;
        }
        final String packageId = downloadable.getUrl();
        final Issue2 previewIssue = issue.getPreviewIssue();
        final boolean isPreviewIssue = previewIssue != null;
        if (!(packageId.equals(issue.getUrl()) || (isPreviewIssue && packageId.equals(previewIssue.getUrl()))))
        {
            return;
        }

        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(false);
        // The previous animator is cancelled first, so two animators never write progress at the
        // same time. Cancelling also runs its end listener.
        if (progressAnimator != null)
        {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        final int currentProgress = progressBar.getProgress();
        // Progress only animates forward. Example: bar at 30 and target 45 animates linearly over
        // duration, while target 20 is set at once, e.g. after updateProgressBar reset the bar for
        // a new phase.
        if (progress > currentProgress)
        {
            final ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(final Animator animation)
                {
                    // The identity check keeps an older animator that ends late from clearing the
                    // reference to a newer one.
                    if (progressAnimator == animation)
                    {
                        progressAnimator = null;
                    }
                }
            });
            animator.start();
            progressAnimator = animator;
        }
        else
        {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Animated variant used by every event callback; layout-driven updates call updateUi(false)
     * instead.
     */
    private void refreshUi()
    {
        updateUi(true);
    }

    void updateUi(boolean animate)
    {
        final Issue currentIssue = this.issue;
        if (currentIssue == null)
        {
            LOG.warn("updateUiAccordingToDownloadState for null Issue");
            return;
        }

        // One state read drives every part. Text, colors and enabled state are only touched when
        // updateButtonVisibility reports that the button is in use.
        final IssueState state = issueStateManager.getIssueState(currentIssue);

        updateProgressBar();
        updateRibbon();
        if (updateButtonVisibility(currentIssue, state))
        {
            updateButtonText(currentIssue, state);
            updateButtonColors(currentIssue, state);
            updateButtonEnabled(state);
        }
        updateSubscribeButton();
        switchButtonAnimation(animate);
    }

    /**
     * Returns whether the caller should go on styling the button. SINGLE_ISSUE returns true
     * without changing visibility. A search result in a single-issue app hides the button.
     */
    private boolean updateButtonVisibility(final Issue issue, final IssueState state)
    {
        if (controlButton == null)
        {
            return false;
        }

        if (displayMode == DisplayMode.SINGLE_ISSUE)
        {
            return true;
        }
        if (displayMode == DisplayMode.SEARCH && appSettings.getAppType() == AppType.SINGLE_ISSUE)
        {
            controlButton.setVisibility(GONE);
            return false;
        }

        if (displayMode == DisplayMode.PURCHASE_SUBSCRIPTION)
        {

            // In subscription purchase mode, a purchased issue always keeps the button. Otherwise
            // it is shown only for CURRENT, and the return value matches that visibility.
            if (purchaseHelper.isPurchased(issue))
            {
                controlButton.setVisibility(VISIBLE);
                return true;
            }
            switch (state)
            {
                case POST_PROCESSING:
                case UNAVAILABLE:
                case DOWNLOAD_FAILED:
                case DOWNLOAD_CANCELLED:
                case DOWNLOAD_QUEUED:
                case DOWNLOADING:
                case OUTDATED:
                    controlButton.setVisibility(GONE);
                    break;
                case CURRENT:
                    controlButton.setVisibility(VISIBLE);
                    break;
            }
            return IssueState.CURRENT.equals(state);
        }

        // In purchase mode, an issue without a product id that is not downloaded has nothing to
        // buy or open, so the button is hidden.
        if (displayMode == DisplayMode.PURCHASE
                && TextUtils.isEmpty(issue.getProductId())
                && state == IssueState.UNAVAILABLE)
        {
            controlButton.setVisibility(GONE);
            return false;
        }

        controlButton.setVisibility(VISIBLE);

        return true;
    }

    private void updateButtonText(final Issue issue, final IssueState state)
    {
        if (controlButton == null)
        {
            return;
        }

        // A coming-soon issue with no chapters reads coming soon whatever its state;
        // updateButtonEnabled disables it for the empty chapters.
        if (issue.isComingSoon() && issue.getChapters().isEmpty())
        {
            controlButton.setText(R.string.coming_soon);
            return;
        }
        final boolean isInternal = issue.getEdition().hasProperty("channel", "true");
        final boolean isBought = purchaseHelper.isPurchased(issue);
        final boolean isPaid = issue.isPaid();
        final boolean hasPrice = issue.hasFormattedPrice();
        switch (state)
        {
            // Internal issues read open outside SINGLE_ISSUE mode. A locked issue shows its
            // formatted price, e.g. 2.99, or the generic purchase label until fetch supplies a
            // price. Everything else reads download.
            case UNAVAILABLE:
                if (isInternal && displayMode != DisplayMode.SINGLE_ISSUE)
                {
                    controlButton.setText(R.string.open_issue);
                }
                else if (isPaid && !isBought)
                {
                    if (hasPrice)
                    {
                        controlButton.setText(issue.getFormattedPrice());
                    }
                    else
                    {
                        controlButton.setText(R.string.purchase);
                    }
                }
                else
                {
                    controlButton.setText(R.string.download);
                }
                break;

            // Failed and cancelled downloads follow the same price rule, otherwise reading retry
            // or resume, matching onClick, which purchases or downloads.
            case DOWNLOAD_FAILED:
                if (isPaid && !isBought)
                {
                    if (hasPrice)
                    {
                        controlButton.setText(issue.getFormattedPrice());
                    }
                    else
                    {
                        controlButton.setText(R.string.purchase);
                    }
                }
                else
                {
                    controlButton.setText(R.string.retry);
                }
                break;

            case DOWNLOAD_CANCELLED:
                if (isPaid && !isBought)
                {
                    if (hasPrice)
                    {
                        controlButton.setText(issue.getFormattedPrice());
                    }
                    else
                    {
                        controlButton.setText(R.string.purchase);
                    }
                }
                else
                {
                    controlButton.setText(R.string.resume);
                }
                break;

            case DOWNLOAD_QUEUED:
                controlButton.setText(R.string.queued);
                break;

            case DOWNLOADING:
                controlButton.setText(R.string.pause);
                break;

            case POST_PROCESSING:
                controlButton.setText(R.string.install);
                break;

            // The label matches onClick: SINGLE_ISSUE updates in place, other modes open the issue
            // or show the new-version dialog.
            case OUTDATED:
                if (displayMode == DisplayMode.SINGLE_ISSUE)
                {
                    controlButton.setText(R.string.issue_update);
                }
                else
                {
                    controlButton.setText(R.string.open_issue);
                }
                break;

            // Only purchase mode shows a price on a downloaded but locked issue; otherwise it
            // reads open.
            case CURRENT:
                if (isPurchaseMode() && isPaid && !isBought)
                {
                    if (hasPrice)
                    {
                        controlButton.setText(issue.getFormattedPrice());
                    }
                    else
                    {
                        controlButton.setText(R.string.purchase);
                    }
                }
                else
                {
                    controlButton.setText(R.string.open_issue);
                }
                break;
        }
    }

    private void updateButtonColors(final Issue issue, final IssueState state)
    {
        if (controlButton == null)
        {
            return;
        }
        // Coming-soon issues without chapters always use the default style.
        if (issue.isComingSoon() && issue.getChapters().isEmpty())
        {
            controlButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_kiosk_text_color));
            controlButton.setBackgroundResource(R.drawable.btn_kiosk);
            return;
        }
        // The content-available style is used only for OUTDATED and CURRENT issues. In purchase
        // mode a locked issue keeps the default style, matching the price label in
        // updateButtonText.
        switch (state)
        {
            case POST_PROCESSING:
            case UNAVAILABLE:
            case DOWNLOAD_FAILED:
            case DOWNLOAD_CANCELLED:
            case DOWNLOAD_QUEUED:
            case DOWNLOADING:
                controlButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_kiosk_text_color));
                controlButton.setBackgroundResource(R.drawable.btn_kiosk);
                break;
            case OUTDATED:
            case CURRENT:
                final boolean isBought = purchaseHelper.isPurchased(issue);
                final boolean isPaid = issue.isPaid();
                final boolean isLocked = isPaid && !isBought;
                if (isPurchaseMode() && isLocked)
                {
                    controlButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_kiosk_text_color));
                    controlButton.setBackgroundResource(R.drawable.btn_kiosk);
                }
                else
                {
                    controlButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_kiosk_content_available_text_color));
                    controlButton.setBackgroundResource(R.drawable.btn_kiosk_content_available);
                }
                break;
        }
    }

    private void updateButtonEnabled(final IssueState state)
    {
        if (controlButton == null)
        {
            return;
        }
        // No chapters means nothing to download or open, so the button is disabled in every state.
        // This check reads the bound issue field.
        if (issue.getChapters().isEmpty())
        {
            controlButton.setEnabled(false);
            return;
        }
        boolean isConnected = connectivityMonitor.isConnected();
        final Issue2 previewIssue = issue.getPreviewIssue();
        final boolean isPreviewIssue = previewIssue != null;
        final boolean isPreviewIssueDownloading = isPreviewIssue && downloadingStates
                .contains(issueStateManager.getIssueState(previewIssue));
        boolean enabled;
        // POST_PROCESSING is always disabled. Downloaded states are disabled only while a preview
        // download runs. All other states need a network connection and no running preview
        // download. Example: DOWNLOADING and connected enables the button, so the tap can cancel;
        // offline disables it.
        switch (state)
        {
            case POST_PROCESSING:
            {
                enabled = false;
                break;
            }
            case OUTDATED:
            case CURRENT:
            {
                final boolean isReading = isPreviewIssue && isPreviewIssueDownloading;
                enabled = !isReading;
                break;
            }
            default:
            {
                enabled = !isPreviewIssueDownloading && isConnected;
                break;
            }
        }
        controlButton.setEnabled(enabled);
    }

    private void updateSubscribeButton()
    {
        if (subscribeButton != null)
        {
            // Shown only when all five hold: the teaser subscription button is enabled, the device
            // is a tablet, the edition has subscriptions, the issue is locked, and it has
            // contents. A coming-soon issue counts as having contents only if its contents list is
            // not empty.
            final boolean isSubscriptionEnabled = appSettings.isTeaserSubscriptionButtonEnabled();
            final boolean hasSubscription = !issue.getEdition().getSubscriptions().isEmpty();
            final boolean isPaidContent = issue.isPaid() && !purchaseHelper.isPurchased(issue);
            final boolean hasContents = !issue.isComingSoon() || !issue.getContents().isEmpty();
            final boolean shouldDisplay = isSubscriptionEnabled
                    && MiscUtils.isTablet(getContext())
                    && hasSubscription
                    && isPaidContent
                    && hasContents;
            subscribeButton.setVisibility(shouldDisplay ? VISIBLE : GONE);
        }
    }

    /**
     * Each call resets the bar to the start value of the current phase; animateProgress then moves
     * it forward from there. Outside DOWNLOADING and POST_PROCESSING the bar is hidden.
     */
    private void updateProgressBar()
    {
        if (progressBar != null)
        {
            IssueState state = issueStateManager.getIssueState(issue);
            switch (state)
            {
                case UNAVAILABLE:
                case DOWNLOAD_FAILED:
                case DOWNLOAD_CANCELLED:
                case DOWNLOAD_QUEUED:
                case OUTDATED:
                case CURRENT:
                    progressBar.setVisibility(INVISIBLE);
                    progressBar.setProgress(MiscUtils.getHalfSize(0, true));
                    break;

                case DOWNLOADING:
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(MiscUtils.getHalfSize(0, true));
                    progressBar.setIndeterminate(false);
                    break;

                case POST_PROCESSING:
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(MiscUtils.getHalfSize(0, false));
                    progressBar.setIndeterminate(false);
                    break;
            }
        }
    }

    /**
     * The delete button is shown exactly in the deleteConfirmStates states, where local data may
     * exist, and hidden while nothing is downloaded or a download is busy.
     */
    private void switchButtonAnimation(boolean animate)
    {
        IssueState state = issueStateManager.getIssueState(issue);
        switch (state)
        {
            case UNAVAILABLE:
            case DOWNLOAD_QUEUED:
            case DOWNLOADING:
            case POST_PROCESSING:
                hideDeleteButton(animate);
                break;

            case DOWNLOAD_FAILED:
            case DOWNLOAD_CANCELLED:
            case OUTDATED:
            case CURRENT:
                showDeleteButton(animate);
                break;
        }

    }

    private void showDeleteButton(final boolean animate)
    {

        if (deleteButton == null || controlButton == null || buttonContainer == null)
        {
            return;
        }

        // animators exist only after a layout pass
        if (showDeleteAnimator == null || hideDeleteAnimator == null)
        {
            return;
        }

        // Only a switch to the other set starts anything, so repeated refreshes in the same state
        // do not restart the animation. The other set is cancelled first. With animate false, end
        // jumps straight to the final widths.
        final boolean switchAnimation = activeAnimator != showDeleteAnimator;
        if (switchAnimation)
        {
            if (activeAnimator != null)
            {
                activeAnimator.cancel();
            }
            activeAnimator = showDeleteAnimator;
            activeAnimator.start();
            if (!animate)
            {
                activeAnimator.end();
            }
        }
    }

    private void hideDeleteButton(final boolean animate)
    {
        if (deleteButton == null || controlButton == null || buttonContainer == null)
        {
            return;
        }

        // animators exist only after a layout pass
        if (showDeleteAnimator == null || hideDeleteAnimator == null)
        {
            return;
        }

        // Mirror of showDeleteButton for the hide set.
        final boolean switchAnimation = activeAnimator != hideDeleteAnimator;
        if (switchAnimation)
        {
            if (activeAnimator != null)
            {
                activeAnimator.cancel();
            }
            activeAnimator = hideDeleteAnimator;
            activeAnimator.start();
            if (!animate)
            {
                activeAnimator.end();
            }
        }
    }

    String getResourceString(final int resId)
    {
        return getResources().getString(resId);
    }

    private String getFormattedResourceString(final int resId, final Object... formatArgs)
    {
        return getResources().getString(resId, formatArgs);
    }

    private void openIssue()
    {
        LOG.debug("onOpenIssueClicked[issue={}]", issue);
        boolean isPaid = issue.isPaid();
        boolean isBought = purchaseHelper.isPurchased(issue);
        final Publication2 issuePublication = this.issue.getEdition();
        final boolean isInternalIssue = issuePublication.hasProperty("channel", "true");
        // Internal locked issues open the purchase home. Other locked issues get the paid-issue
        // dialog on the host fragment. Only unlocked issues reach the content screen and post
        // IssueOpenedEvent, when the navigator has an event bus.
        if (isInternalIssue && isPaid && !isBought)
        {
            Fragment fragment = purchaseFragmentFactory.createHomeFragment();
            navigator.openFragment(fragment);
            return;
        }
        if (isPaid && !isBought)
        {
            final boolean hasPurchaseOptions = IssueExtensionsKt.purchaseOptionsAvailable(issue, appSettings);
            final DialogFragment fragment = PaidIssueDialogFragment.newInstance(this.issue, this.isPurchaseMode(), hasPurchaseOptions);
            fragment.show(hostFragment.getChildFragmentManager(), PaidIssueDialogFragment.TAG);
            return;
        }
        openIssueScreen(this.issue, isBought, isInternalIssue);
        KioskEventBus eventBus = navigator.getKiosk();
        if (eventBus != null)
        {
            eventBus.post(new IssueOpenedEvent(this.issue));
        }
    }

    private void openIssueScreen(Publication publication, boolean isBought, boolean isInternal)
    {
        // Internal issues add a presenter name to the bundle; the content opens by publication id
        // with a fade transition.
        Bundle bundle = IssueUtils.createIssueBundle(publication, null);
        if (isInternal)
        {
            bundle.putString("EXTRA_CONTENT_PRESENTER", "ChannelContentPresenter");
        }
        navigator.openContent(
                publication.getId(),
                bundle,
                TransitionType.FADE
        );
    }

    private void cancelDownload(final View view)
    {
        LOG.debug("onCancelIssueDownloadClicked[view={}, issue={}]", view, issue);
        // Cancels both the issue and its preview issue, then ends the progress animation, which
        // jumps the bar to its target.
        issueStateManager.cancelIssue(issue);
        issueStateManager.cancelIssue(issue.getPreviewIssue());

        if (progressAnimator != null)
        {
            progressAnimator.end();
        }
        refreshUi();
        // Disabling after refreshUi overrides the enabled state computed there, so the button
        // stays disabled until the next refresh.
        if (controlButton != null)
        {
            controlButton.setEnabled(false);
        }
    }

    private void purchaseIssue()
    {
        LOG.debug("onPurchaseClicked[issue={}]", issue);
        // A direct store purchase is used in purchase mode, or when there are no other purchase
        // options; it needs the context to be an Activity. In PREVIEW mode the activity instead
        // finishes with a result carrying the issue's URL and id. Otherwise the purchase fragment
        // is opened.
        final boolean enabled = isPurchaseMode() || !hasPurchaseOptions();
        if (enabled)
        {
            purchaseHelper.startPurchase((Activity)getContext(), issue.getProductId());
        }
        else if (displayMode == DisplayMode.PREVIEW)
        {
            if (getContext() instanceof FragmentActivity)
            {
                FragmentActivity fragmentActivity = (FragmentActivity)getContext();
                Intent intent = new Intent();
                intent.setAction("SHOW_PURCHASE_SCREEN");
                intent.putExtra("EXTRA_ISSUE_CONTENT_ID", issue.getUrl());
                intent.putExtra("EXTRA_ISSUE_ID", issue.getId());
                fragmentActivity.setResult(11, intent);
                fragmentActivity.supportFinishAfterTransition();
            }
        }
        else
        {
            Fragment fragment = purchaseFragmentFactory.createPurchaseFragment(this.issue.getUrl(), false);
            navigator.openFragment(fragment);
        }
    }

    private boolean isPurchaseMode()
    {
        return displayMode == DisplayMode.PURCHASE || displayMode == DisplayMode.PURCHASE_SUBSCRIPTION;
    }

    private void downloadIssue(final View view, final Publication issue)
    {
        LOG.debug("onDownloadIssueClicked[view={}, issue={}]", view, issue);
        // The bar is reset to 0 before the download is started.
        if (progressBar != null)
        {
            progressBar.setProgress(0);
        }

        Runnable r = () -> {
            startDownload(issue);
        };
        // With a confirmation callback that requires it, the runnable waits for the user.
        // Otherwise it is posted, so the download starts after the current click handling.
        if (downloadConfirmation != null && downloadConfirmation.isConfirmationRequired())
        {
            downloadConfirmation.confirm(r);
        }
        else
        {
            post(r);
        }
    }

    private void startDownload(final Publication issue)
    {
        issueStateManager.deleteIssue(issue);
        // When the pending queue holds a fragment, one fragment is polled and opened per call.
        if (pendingIssueQueue.hasPending())
        {
            Fragment pendingFragment = pendingIssueQueue.poll();
            navigator.openFragment(pendingFragment);
        }
    }

    private void showOutdatedDialog()
    {
        // Requires a host fragment; the dialog handles the user's choice for the outdated issue.
        DialogFragment fragment = NewVersionDialogFragment.newInstance(issue);
        fragment.show(hostFragment.getChildFragmentManager(), NewVersionDialogFragment.TAG);
    }

    private void updateIssue()
    {
        LOG.debug("onUpdateIssueClicked[issue={}]", issue);

        Runnable r = () -> {
            downloadUpdate();
        };
        // Same confirmation pattern as downloadIssue, without resetting the progress bar.
        if (downloadConfirmation != null && downloadConfirmation.isConfirmationRequired())
        {
            downloadConfirmation.confirm(r);
        }
        else
        {
            post(r);
        }
    }

    private void downloadUpdate()
    {
        issueStateManager.deleteIssue(issue);
    }

    private void deleteIssue()
    {
        LOG.debug("onDeleteIssueClicked[view={}, issue={}]", deleteButton, issue);

        IssueState state = issueStateManager.getIssueState(issue);
        Issue2 previewIssue = issue.getPreviewIssue();
        // An issue without a preview counts as UNAVAILABLE for the preview, which is not in
        // deleteConfirmStates. Example: issue UNAVAILABLE and preview CURRENT still shows the
        // dialog. In any other combination the tap does nothing.
        IssueState previewIssueState = previewIssue != null ? issueStateManager.getIssueState(previewIssue) : IssueState.UNAVAILABLE;
        boolean showDeleteConfirmation = deleteConfirmStates.contains(state) || deleteConfirmStates.contains(previewIssueState);
        if (showDeleteConfirmation)
        {
            DialogFragment fragment = DeleteIssueDialogFragment.newInstance(issue);
            fragment.show(hostFragment.getChildFragmentManager(), DeleteIssueDialogFragment.TAG);
        }
    }

    private void updateRibbon()
    {
        if (issue == null || ribbonText == null || ribbonImage == null)
        {
            return;
        }
        IssueState state = issueStateManager.getIssueState(issue);
        // An available update takes priority over coming soon: an outdated coming-soon issue shows
        // the update ribbon.
        boolean updateAvailable = state == IssueState.OUTDATED;
        boolean comingSoon = issue.isComingSoon();
        boolean show = comingSoon || updateAvailable;
        if (show)
        {
            int textColorId;
            int backgroundColorId;
            int textId;
            if (updateAvailable)
            {
                backgroundColorId = R.color.kiosk_ribbon_update_background_color;
                textColorId = R.color.kiosk_ribbon_update_text_color;
                textId = R.string.update_available;
            }
            else
            {
                backgroundColorId = R.color.kiosk_ribbon_coming_soon_background_color;
                textColorId = R.color.kiosk_ribbon_coming_soon_text_color;
                textId = R.string.coming_soon;
            }
            int textColor = ContextCompat.getColor(getContext(), textColorId);
            // mutate gives this view its own drawable state, so tinting does not change other
            // views that share the drawable.
            Drawable icon = ColorUtils2.tintDrawable(getContext(), ribbonImage.getDrawable().mutate(), backgroundColorId, PorterDuff.Mode.MULTIPLY);
            ribbonImage.setImageDrawable(icon);

            ribbonText.setText(textId);
            ribbonText.setTextColor(textColor);
            ribbonText.setVisibility(VISIBLE);
            ribbonImage.setVisibility(VISIBLE);
        }
        else
        {
            ribbonText.setVisibility(GONE);
            ribbonImage.setVisibility(GONE);
        }
    }

    void onThumbnailLoaded()
    {
        // Only PREVIEW mode reports the thumbnail to startTransitionWhenReady, passing false.
        if (displayMode == DisplayMode.PREVIEW)
        {
            startTransitionWhenReady(false);
        }
    }

}
