/*
 * Screen for a single-issue kiosk. It loads the catalog, takes the first category of the first
 * publication as the issue, and opens the reader at once if that issue is already downloaded.
 * Otherwise it shows a popup offering download or update, and shows progress while downloading.
 * The UI state lives in the nested SingleIssueState: an issue state plus six bit flags (offline,
 * downloading, Wi-Fi confirmation pending, download failed, load failed, no content). Its updateUi
 * picks exactly one popup by a fixed priority. Kiosk, content-package, connectivity and click
 * callbacks each set or clear flags and then call updateUi, which must run on the main thread.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ToolbarVisibilityListener;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import io.reactivex.Observable;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment representing the single-issue kiosk
 */
public class PurpleSingleIssueKioskFragment extends BasePurpleKioskFragment
    implements KioskIssueInfoView.DownloadConfirmationCallback, View.OnClickListener, ContentManagerListener, KioskManager.Listener,
    IssueInfoViewHost {

    private static final Logger logger = LoggerFactory.getLogger(PurpleSingleIssueKioskFragment.class);

    KioskStore kioskStore;

    /**
     * Created together with the fragment, so its flags survive view recreation; across process
     * death it goes through onSaveInstanceState and onActivityCreated.
     */
    private final SingleIssueState singleIssueState = new SingleIssueState(this);

    protected KioskIssueInfoView issueInfoView;

    protected ViewGroup progressContainer;

    protected ViewGroup popupContainer;

    protected TextView popupTitle;

    protected TextView popupContent;

    protected TextView pagesAndSizeText;

    protected ImageView iconView;

    protected ProgressBar progressBar;

    protected Button skipUpdateButton;

    protected Button issueControlButton;

    protected Button cancelDownloadButton;

    protected Button confirmDownloadButton;

    protected Button retryButton;

    /**
     * The issue last passed to handleIssue. It is null until the catalog has loaded. It filters
     * content-package events and is reused by onResume and openReader.
     */
    private Issue currentIssue;

    /**
     * Download action held back until the user accepts a download over a non-Wi-Fi connection.
     * Confirm runs it at most once; cancel drops it.
     */
    private Runnable pendingAction;

    @Override
    void setKioskComponent(PurpleKioskContextActivityComponent component) {
        // Called from the base class's onAttach with the newly built component.
        component.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_single_issue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These view references feed the show/hide helpers below; clearViews drops them again.
        progressContainer = (ViewGroup) ViewUtils.findView(view, AppResources.ViewIds.container_progress);
        popupContainer = (ViewGroup) ViewUtils.findView(view, AppResources.ViewIds.container_popup);
        popupTitle = (TextView) ViewUtils.findView(view, AppResources.ViewIds.txt_popup_title);
        popupContent = (TextView) ViewUtils.findView(view, AppResources.ViewIds.txt_popup_content);
        pagesAndSizeText = (TextView) ViewUtils.findView(view, AppResources.ViewIds.txt_issue_pages_and_size);
        issueInfoView = (KioskIssueInfoView) ViewUtils.findView(view, AppResources.ViewIds.view_issue_info);
        issueInfoView.setDownloadConfirmationCallback(this);
        iconView = (ImageView) ViewUtils.findView(view, AppResources.ViewIds.img_icon);
        progressBar = (ProgressBar) ViewUtils.findView(view, AppResources.ViewIds.progress_downloading);
        IssueUtils.tintProgressBar(progressBar);

        skipUpdateButton = (Button) ViewUtils.findView(view, AppResources.ViewIds.btn_skip_update);
        skipUpdateButton.setOnClickListener(this);
        issueControlButton = (Button) ViewUtils.findView(view, AppResources.ViewIds.btn_issue_control);
        cancelDownloadButton = (Button) ViewUtils.findView(view, AppResources.ViewIds.btn_cancel_download);
        cancelDownloadButton.setOnClickListener(this);
        confirmDownloadButton = (Button) ViewUtils.findView(view, AppResources.ViewIds.btn_confirm_download);
        confirmDownloadButton.setOnClickListener(this);
        retryButton = (Button) ViewUtils.findView(view, AppResources.ViewIds.btn_retry);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is restored before updateConnectionState, so the first updateUi draws the restored
        // flags with the offline bit refreshed from the current connection.
        singleIssueState.restoreState(savedInstanceState);
        updateConnectionState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both registrations are undone in onStop in reverse order.
        kioskManager.addListener(this);
        listenerRegistry.addListenerAndNotify(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is shown through the listener, while the support action bar is hidden, and
        // the status bar is tinted with the splash background colour.
        if (getActivity() instanceof ToolbarVisibilityListener) {
            ((ToolbarVisibilityListener) getActivity()).showToolbar();
        }
        final AppCompatActivity activity = ActivityUtils.getAppCompatActivity(this);
        final android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        applyStatusBarColor(activity);
        if (actionBar != null) {
            actionBar.hide();
        }
        // Re-running handleIssue on return re-checks the download state, so an issue that finished
        // downloading in the meantime goes straight to the reader.
        if (currentIssue != null) {
            handleIssue(currentIssue);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Flags and issue state go into the Bundle under STATE_FLAGS and STATE_ISSUE_STATE, which
        // restoreState reads back.
        singleIssueState.saveState(outState);
    }

    /**
     * The base class's state hook is left empty because this screen saves through
     * onSaveInstanceState.
     */
    @Override
    protected void saveState(Bundle outState) {
        // ignore
    }

    @Override
    public void showFragment(Fragment fragment) {
        // ignore
    }

    @Override
    public void onStop() {
        // Removal mirrors onStart, so no kiosk callbacks reach the fragment while it is stopped.
        listenerRegistry.removeListener(this);
        kioskManager.removeListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The info view is released before the base class tears the view down.
        issueInfoView.release();
        super.onDestroyView();
    }

    @Override
    protected void clearViews() {
        // After this, the view helpers and the progress callbacks must not run, because they
        // dereference these fields.
        progressContainer = null;
        popupContainer = null;
        popupTitle = null;
        popupContent = null;
        pagesAndSizeText = null;
        if (issueInfoView != null) {
            issueInfoView.setDownloadConfirmationCallback(this);
            issueInfoView = null;
        }
        iconView = null;
        progressBar = null;
        if (skipUpdateButton != null) {
            skipUpdateButton.setOnClickListener(this);
            skipUpdateButton = null;
        }
        issueControlButton = null;
        if (cancelDownloadButton != null) {
            cancelDownloadButton.setOnClickListener(this);
            cancelDownloadButton = null;
        }
        if (confirmDownloadButton != null) {
            confirmDownloadButton.setOnClickListener(this);
            confirmDownloadButton = null;
        }
        if (retryButton != null) {
            retryButton.setOnClickListener(this);
            retryButton = null;
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed again here because openReader or onStop may not have done it on
        // every path.
        listenerRegistry.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onStarted() {
        // ignore
    }

    @Override
    public void onCancelled() {
        // A cancelled kiosk load clears only the no-content and load-failed flags, so the popup
        // falls back to the next priority.
        singleIssueState.clearErrorFlags();
        singleIssueState.updateUi();
    }

    @Override
    public void onFinished() {
        // ignore
    }

    @Override
    public void onCompleted() {
        // ignore
    }

    @Override
    public void onError(KioskManager.ErrorType errorType, Exception error, Catalog currentKiosk, boolean allIssuesDownloaded) {
        logger.warn("onKioskSyncError[errorType={}, error={}, currentKiosk={}]", errorType, error, currentKiosk);
        // Sets the load-failed flag, which shows the no-content popup with a retry button unless
        // the offline popup wins.
        singleIssueState.setLoadFailedFlag();
        singleIssueState.updateUi();
    }

    @Override
    public void onIssueUpdated(Catalog currentKiosk, boolean allIssuesDownloaded) {
        // Any catalog update reloads the issue from scratch through loadKioskIssue.
        loadKioskIssue();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == AppResources.ViewIds.btn_skip_update) {
            // remember when the update was skipped
            preferences.store(AppResources.StringResources.pref_last_single_issue_kiosk_check, System.currentTimeMillis());
            // Leaves for the reader without downloading the update.
            openReader();
        } else if (id == AppResources.ViewIds.btn_confirm_download) {
            singleIssueState.clearNoWifiFlag();
            singleIssueState.updateUi();
            if (pendingAction != null) {
                // Posting runs the deferred download after this click has finished redrawing the
                // UI; nulling it keeps a second tap from starting it twice.
                view.post(pendingAction);
                pendingAction = null;
            }
        } else if (id == AppResources.ViewIds.btn_cancel_download) {
            singleIssueState.clearNoWifiFlag();
            // Cancelling clears the downloading and download-failed bits as well as the Wi-Fi
            // flag, so the popup returns to the issue state.
            singleIssueState.onDownloadCancelled();
            singleIssueState.updateUi();
            pendingAction = null;
        } else if (id == AppResources.ViewIds.btn_retry) {
            // Retry only asks for a refresh; the flags change when the resulting callbacks arrive.
            retryLoad();
        }
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int progressDownload, long downloadSize, long downloadedBytes) {
        // Shows "... N%" where N comes from MiscUtils.getHalfSize. The boolean separates the
        // download phase (true) from post-processing (false).
        pagesAndSizeText.setText(String.format("... %d%%", MiscUtils.getHalfSize(progressDownload, true)));
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int progressPostProcessing, long postProcessingSize, long postProcessedBytes) {
        pagesAndSizeText.setText(String.format("... %d%%", MiscUtils.getHalfSize(progressPostProcessing, false)));
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState previousState, ContentPackageState newState, Object additionalData) {
        // Events are matched to the current issue by URL; nothing is handled before an issue has
        // been loaded.
        if ((currentIssue == null) || !contentPackage.getUrl().equals(currentIssue.getUrl())) {
            // ignore notifications for other issues
            return;
        }
        switch (newState) {
            // Queued clears the size text and then, like in-progress and post-processing, falls
            // through to set the downloading flag below.
            case DOWNLOAD_QUEUED:
                pagesAndSizeText.setText("");
                break;
            case DOWNLOAD_POST_PROCESSING:
            case DOWNLOAD_IN_PROGRESS:
                break;
            case DOWNLOAD_CANCELLED:
                singleIssueState.onDownloadCancelled();
                singleIssueState.updateUi();
                return;
            // The failed bit also clears the downloading bit, so the download-failed popup
            // replaces the progress.
            case DOWNLOAD_FAILED:
                singleIssueState.setDownloadFailedFlag();
                singleIssueState.updateUi();
                return;
            // On completion the issue is marked available and the reader opens, which finishes
            // this activity.
            case DOWNLOAD_COMPLETE:
                singleIssueState.onDownloadComplete();
                singleIssueState.markAvailable();
                singleIssueState.updateUi();
                openReader();
                return;
            default:
                return;
        }
        singleIssueState.setDownloadingFlag();
        singleIssueState.updateUi();
    }

    @Override
    public void onNetworkTypeChanged(NetworkType networkType) {
        super.onNetworkTypeChanged(networkType);
        updateConnectionState();
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        updateConnectionState();
    }

    /** The issue view is injected by this screen's kiosk component. */
    @Override
    public IssueInfoViewHost.IssueInfoViewBinder getIssueInfoViewBinder() {
        return IssueInfoViewHost.IssueInfoViewBinder.of(this);
    }

    @Override
    public boolean isConfirmationRequired() {
        // Confirmation is asked only on a live non-Wi-Fi connection; when offline it returns false
        // and the offline popup covers that case.
        return connectivityMonitor.isConnected() && !connectivityMonitor.isConnectedToWifi();
    }

    @Override
    public void confirm(Runnable action) {
        // The download-failed bit is cleared because updateUi ranks it above the Wi-Fi popup. Left
        // set, it would hide the confirm and cancel buttons.
        singleIssueState.setNoWifiFlag();
        singleIssueState.clearFailedFlag();
        this.pendingAction = action;
        singleIssueState.updateUi();
    }

    protected void setPopupContentText(@StringRes int resId) {
        popupContent.setText(resId);
    }

    protected void setPopupTitle(@StringRes int resId) {
        popupTitle.setText(resId);
    }

    /**
     * The progress container and the popup container are kept mutually exclusive.
     */
    protected void showProgressContainer() {
        progressContainer.setVisibility(View.VISIBLE);
        popupContainer.setVisibility(View.GONE);
    }

    protected void showPopupContainer() {
        progressContainer.setVisibility(View.GONE);
        popupContainer.setVisibility(View.VISIBLE);
    }

    /**
     * updateUi calls this first, so each state only turns on the buttons it needs.
     */
    protected void hideAllButtons() {
        issueControlButton.setVisibility(View.GONE);
        skipUpdateButton.setVisibility(View.GONE);
        cancelDownloadButton.setVisibility(View.GONE);
        confirmDownloadButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    protected void showIssueControl() {
        issueControlButton.setVisibility(View.VISIBLE);
    }

    protected void showSkipUpdate() {
        skipUpdateButton.setVisibility(View.VISIBLE);
    }

    protected void showCancelAndConfirm() {
        cancelDownloadButton.setVisibility(View.VISIBLE);
        confirmDownloadButton.setVisibility(View.VISIBLE);
    }

    protected void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Showing an icon hides the progress bar in the same spot.
     */
    protected void showIcon(@DrawableRes int resId) {
        progressBar.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(resId);
    }

    protected void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void showPagesText() {
        pagesAndSizeText.setVisibility(View.VISIBLE);
    }

    protected void hidePagesText() {
        pagesAndSizeText.setVisibility(View.GONE);
    }

    /**
     * Holds the screen state apart from the views and turns it into calls on the parent's
     * show/hide helpers.
     */
    static class SingleIssueState {
        private final PurpleSingleIssueKioskFragment parent;
        /**
         * Inside this class IssueState means the nested enum below, not the imported kiosk
         * IssueState that handleIssue uses.
         */
        private IssueState issueState;
        /**
         * Bit meanings: 0 offline, 1 downloading, 2 Wi-Fi confirmation pending, 3 download failed,
         * 4 load failed, 5 no content.
         */
        private BitSet flags;

        SingleIssueState(PurpleSingleIssueKioskFragment parent) {
            this.parent = parent;
            this.issueState = IssueState.UNKNOWN;
            // The 6 is only an initial size hint; the bits are addressed by the indexes above.
            this.flags = new BitSet(6);
        }

        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putString("STATE_ISSUE_STATE", issueState.name());
            savedInstanceState.putSerializable("STATE_FLAGS", flags);
        }

        /**
         * A null Bundle or a missing key keeps the defaults. The saved flags replace the whole
         * BitSet rather than being merged into it.
         */
        public void restoreState(@Nullable Bundle savedInstanceState) {
            if (savedInstanceState == null) {
                return;
            }
            if (savedInstanceState.containsKey("STATE_ISSUE_STATE")) {
                issueState = IssueState.valueOf(savedInstanceState.getString("STATE_ISSUE_STATE"));
            }
            if (savedInstanceState.containsKey("STATE_FLAGS")) {
                flags = (BitSet) savedInstanceState.getSerializable("STATE_FLAGS");
            }
        }

        public void markNeedsUpdate() {
            issueState = IssueState.NEEDS_UPDATE;
        }

        public void markUnavailable() {
            issueState = IssueState.UNAVAILABLE;
        }

        public void markAvailable() {
            issueState = IssueState.AVAILABLE;
        }

        public void setOfflineFlag() {
            flags.set(0);
        }

        public void clearOfflineFlag() {
            flags.clear(0);
        }

        /**
         * Downloading and download-failed are kept exclusive: setting either one clears the other.
         */
        public void setDownloadingFlag() {
            flags.set(1);
            flags.clear(3);
        }

        public void onDownloadComplete() {
            flags.clear(1);
            flags.clear(3);
        }

        public void onDownloadCancelled() {
            flags.clear(1);
            flags.clear(3);
        }

        public void setDownloadFailedFlag() {
            flags.clear(1);
            flags.set(3);
        }

        public void clearFailedFlag() {
            flags.clear(3);
        }

        public void setNoWifiFlag() {
            flags.set(2);
        }

        public void clearNoWifiFlag() {
            flags.clear(2);
        }

        public void setLoadFailedFlag() {
            flags.set(4);
        }

        public void clearLoadFailedFlag() {
            flags.clear(4);
        }

        public void setNoContentFlag() {
            flags.set(5);
        }

        /**
         * Clears bits 5 and 4 only; offline, Wi-Fi and download state are untouched.
         */
        public void clearErrorFlags() {
            flags.clear(5);
            flags.clear(4);
        }

        @UiThread
        public void updateUi() {
            // Throws IllegalStateException off the main thread, so every caller, including the Rx
            // subscription, must be on it.
            checkMainThread();
            parent.hideAllButtons();
            // Priority: offline (unless a download failed) beats everything. For example, with
            // bits 0 and 3 set, the offline branch is skipped and the download-failed popup shows.
            if (flags.get(0) && !flags.get(3)) {
                parent.showPopupContainer();
                parent.setPopupTitle(AppResources.StringResources.single_issue_offline_title);
                parent.setPopupContentText(AppResources.StringResources.single_issue_offline_message);
                parent.showIcon(AppResources.DrawableIds.ic_no_connection);
                parent.hidePagesText();
            } else if (flags.get(5) || flags.get(4)) {
                parent.showPopupContainer();
                parent.setPopupTitle(AppResources.StringResources.single_issue_no_content_title);
                parent.setPopupContentText(AppResources.StringResources.single_issue_no_content_message);
                parent.showIcon(AppResources.DrawableIds.ic_error);
                parent.hidePagesText();
                parent.showRetry();
            } else if (flags.get(3)) {
                parent.showPopupContainer();
                parent.setPopupTitle(AppResources.StringResources.single_issue_download_failed_title);
                parent.setPopupContentText(AppResources.StringResources.single_issue_download_failed_message);
                parent.showIcon(AppResources.DrawableIds.ic_error);
                parent.hidePagesText();
                parent.showIssueControl();
            } else if (flags.get(2)) {
                parent.showPopupContainer();
                parent.setPopupTitle(AppResources.StringResources.single_issue_no_wifi_title);
                parent.setPopupContentText(AppResources.StringResources.single_issue_no_wifi_message);
                parent.showIcon(AppResources.DrawableIds.ic_wifi);
                parent.hidePagesText();
                parent.showCancelAndConfirm();
            } else if (flags.get(1)) {
                parent.showPopupContainer();
                parent.setPopupTitle(AppResources.StringResources.single_issue_downloading_title);
                parent.setPopupContentText(AppResources.StringResources.single_issue_downloading_message);
                parent.showProgressBar();
                parent.showPagesText();
                parent.showIssueControl();
            } else {
                // With no flag active, the issue state decides between the download prompt, the
                // update prompt and the progress container.
                switch (issueState) {
                    case UNAVAILABLE:
                        parent.showPopupContainer();
                        parent.setPopupTitle(AppResources.StringResources.single_issue_download_title);
                        parent.setPopupContentText(AppResources.StringResources.single_issue_download_message);
                        parent.showIcon(AppResources.DrawableIds.ic_download);
                        parent.showPagesText();
                        parent.showIssueControl();
                        break;
                    case NEEDS_UPDATE:
                        parent.showPopupContainer();
                        parent.setPopupTitle(AppResources.StringResources.single_issue_update_title);
                        parent.setPopupContentText(AppResources.StringResources.single_issue_update_message);
                        parent.showIcon(AppResources.DrawableIds.ic_update);
                        parent.showPagesText();
                        parent.showIssueControl();
                        parent.showSkipUpdate();
                        break;
                    // Both unknown and available show only the progress container: the issue is
                    // still loading or the reader is about to open.
                    case UNKNOWN:
                    case AVAILABLE:
                        parent.showProgressContainer();
                        break;
                    default:
                        // do nothing
                }
            }
        }

        private static void checkMainThread() {
            // The check compares the main looper with the current thread's looper; a thread
            // without a looper also fails it.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new IllegalStateException("updateUi must be called from main UI thread, but was " + Thread.currentThread());
            }
        }

        protected enum IssueState {
            UNKNOWN,
            UNAVAILABLE,
            NEEDS_UPDATE,
            AVAILABLE
        }
    }

    @SuppressLint("CheckResult")
    private void loadKioskIssue() {
        // The chain takes the first publication of the loaded catalog and then that publication's
        // first category as the issue. An empty list at either step fails with
        // NoSuchElementException.
        listenerRegistry.loadKiosk()
            .flatMapObservable(catalog -> {
                return Observable.fromIterable(catalog.getPublications());
            })
            .firstOrError()
            .flatMap((kioskPublication -> {
                return Observable.fromIterable(kioskPublication.getCategories())
                    .firstOrError();
            }))
            .subscribe((issue -> {
                // showIssue and onLoadError both call updateUi, so the results must arrive on the
                // main thread.
                showIssue(issue);
            }), (error -> {
                onLoadError(error);
            }));

    }

    private void showIssue(@NonNull Issue issue) throws Exception {
        // Only the load-failed bit is cleared before handling the issue; the no-content bit is
        // left as it was.
        singleIssueState.clearLoadFailedFlag();
        singleIssueState.updateUi();
        handleIssue(issue);
    }

    private void onLoadError(Throwable throwable) throws Exception {
        logger.error("Error loading single issue kiosk", throwable);
        // An empty catalog or publication, reported as NoSuchElementException, sets no-content.
        // Any other error sets load-failed. Both lead to the same retry popup.
        if (throwable instanceof NoSuchElementException) {
            singleIssueState.setNoContentFlag();
        } else {
            singleIssueState.setLoadFailedFlag();
        }
        singleIssueState.updateUi();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor(AppCompatActivity activity) {
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep the default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.splash_background_color));
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        // No action bar configuration is supplied; onResume hides the action bar.
        return null;
    }

    private void handleIssue(@NonNull Issue issue) {
        logger.debug("handleIssue[issue={}]", issue);
        // The issue is remembered before branching, so the package-state filter and openReader see
        // it.
        currentIssue = issue;
        // An issue that is already downloaded skips the popup entirely and goes to the reader.
        if (kioskManager.isDownloaded(issue)) {
            singleIssueState.markAvailable();
            openReader();
        } else {
            // Here IssueState is the imported kiosk type. These three states all count as a
            // download in progress.
            EnumSet<IssueState> isDownloadingState = EnumSet.of(
                IssueState.DOWNLOADING,
                IssueState.DOWNLOAD_QUEUED,
                IssueState.POST_PROCESSING);
            pagesAndSizeText.setText(MiscUtils.formatByteSize(issue.getContentLength()));
            IssueState state = kioskManager.getIssueState(issue);
            // Outdated gives the update prompt. A running download sets the downloading flag as
            // well as unavailable, so the progress popup shows. Anything else gives the download
            // prompt.
            if (state == IssueState.OUTDATED) {
                singleIssueState.markNeedsUpdate();
            } else if (isDownloadingState.contains(state)) {
                singleIssueState.setDownloadingFlag();
                singleIssueState.markUnavailable();
            } else {
                singleIssueState.markUnavailable();
            }
            // The info view is bound in single-issue mode with this fragment as the download
            // confirmation host.
            issueInfoView.displayIssue(issue, this, KioskIssueInfoView.DisplayMode.SINGLE_ISSUE);
            singleIssueState.updateUi();
        }
    }

    private void openReader() {
        // With no issue loaded yet this does nothing.
        if (currentIssue != null) {
            // Listening stops before leaving, so later catalog events do not reach this screen
            // while the reader starts.
            listenerRegistry.removeListener(this);
            final Bundle bundle = IssueUtils.createIssueBundle(currentIssue, null);
            KioskActivity activity = getKioskActivity();
            KioskApplication application = activity.getKioskApplication();
            application.openContent(
                currentIssue.getId2(),
                bundle,
                TransitionType.FADE);
            // Finishing the host activity replaces the kiosk screen with the reader instead of
            // stacking on top of it.
            getActivity().finish();
        }
    }

    private void updateConnectionState() {
        // Sets or clears only the offline bit and redraws; the other flags are left as they are.
        if (!connectivityMonitor.isConnected()) {
            singleIssueState.setOfflineFlag();
        } else {
            singleIssueState.clearOfflineFlag();
        }
        singleIssueState.updateUi();
    }

    protected void retryLoad() {
        // The refresh is delegated to listenerRegistry; no flag is cleared here.
        listenerRegistry.refresh();
    }
}
