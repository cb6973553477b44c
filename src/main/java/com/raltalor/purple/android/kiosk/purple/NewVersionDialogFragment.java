/*
 * Asks whether to update an issue that has a new version or to view the stored version, keeping
 * only the issue id taken from the fragment arguments. The implicit constructor leaves injection
 * on, so dependencies arrive through component.inject during onAttach. Update checks connectivity,
 * then either loads the issue and deletes it from IssueStorage or shows the offline dialog.
 * View-old loads the same issue and opens it through the navigator; if it is paid and not
 * purchased, it routes to the home fragment or the paid-issue hint instead. Both loads deliver on
 * the main thread and only log failures.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.extensions.IssueExtensionsKt;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.tracking.events.issue.IssueOpenedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

public class NewVersionDialogFragment extends KioskBaseDialogFragment {

    private static final Logger logger = LoggerFactory.getLogger(NewVersionDialogFragment.class);

    /**
     * These fields are package-private so NewVersionDialogFragment_MembersInjector's static
     * setters can assign them. They hold nothing before injection, so they are usable only after
     * onAttach.
     */
    IssueStorage kiosk;

    StoreManager kioskContext;

    KioskFragmentFactory issueStore;

    KioskManagerImpl preferences;

    KioskApplication navigator;

    ConnectivityMonitor connectivity;

    KioskAppConfig issueFetcher;

    public static final String TAG = NewVersionDialogFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreate, so it comes back when the system recreates the fragment
     * from its saved arguments.
     */
    private String issueId;

    public static NewVersionDialogFragment newInstance(Issue issue) {
        NewVersionDialogFragment dialog = new NewVersionDialogFragment();

        Bundle args = new Bundle();
        // This key must match the one onCreate reads.
        args.putString("ARG_ISSUE_ID", issue.getIssueId());
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is null unless newInstance set them, so the fragment must be created
        // through newInstance.
        issueId = args.getString("ARG_ISSUE_ID");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                .setTitle(AppResources.StringResources.dialog_new_version_available_title)
                .setMessage(AppResources.StringResources.dialog_new_version_available_message)
                .setPositiveButton(AppResources.StringResources.dialog_new_version_available_update, (dialog1, which) -> onUpdateClicked(dialog1, which))
                .setNegativeButton(AppResources.StringResources.dialog_new_version_available_view_old, (dialog12, which1) -> onViewOldClicked(dialog12, which1))
                .create();

        return dialog;
    }

    private void onUpdateClicked(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // Checked after dismissal. When offline, the issue is left untouched and
        // OfflineDialogFragment is shown instead.
        if (connectivity.isConnected()) {
            // update issue
            updateIssue();
        } else {
            showUnavailableDialog();
        }
    }

    private void onViewOldClicked(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // view current version
        openIssue();
    }

    /**
     * Loads the issue with the stored id.
     * @return the issue
     */
    private Single<Issue> loadIssue() {
        // Both buttons look the issue up again from the stored id instead of keeping the Issue
        // object given to newInstance.
        return preferences.observeIssue(issueId).toSingle();
    }

    @SuppressLint("CheckResult")
    private void updateIssue() {
        // observeOn only affects what comes after it, so the later mainThread hop decides where
        // the consumers run: both run on the main thread.
        loadIssue()
                .observeOn(Schedulers.io())
                // on UI thread
                .observeOn(AndroidSchedulers.mainThread())
                // update
                .subscribe((issue) -> onIssueUpdated(issue),
                        (error) -> onUpdateError(error));
    }

    /**
     * On update failed.
     *
     * @param error the error
     */
    private void onUpdateError(Throwable error) throws Exception {
        logger.warn("Could not update issue: {}", issueId);
    }

    /**
     * Removes the loaded issue from the issue storage.
     *
     * @param issue the issue
     */
    private void onIssueUpdated(Issue issue) throws Exception {
        // Updating here is this deletion alone; the fragment does nothing further with the issue.
        kiosk.deleteIssue(issue);
    }

    @SuppressLint("CheckResult")
    private void openIssue() {
        // this dialog is gone once the issue is loaded: the paid-issue hint goes to the manager that showed it
        final android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
        loadIssue()
                .observeOn(Schedulers.io())
                // on UI thread
                .observeOn(AndroidSchedulers.mainThread())
                // open
                .subscribe((issue) -> onIssueLoaded(issue, fragmentManager),
                        (error) -> onOpenError(error));
    }

    /**
     * Opens the issue, or the purchase hint if it is paid and not purchased.
     *
     * @param issue the issue
     */
    private void onIssueLoaded(final Issue issue, final android.support.v4.app.FragmentManager fragmentManager) throws Exception {
        final Publication2 edition = issue.getEdition();
        boolean paidIssue = issue.isPaid();
        boolean purchased = kioskContext.isPurchased(issue);
        boolean channel = IssueUtils.isChannel(edition);

        // The channel case must be tested first, or the paid check below would catch it. A paid,
        // unpurchased channel issue opens the home fragment; the same issue outside a channel gets
        // the hint; a purchased or free one opens.
        if (channel && paidIssue && !purchased) {
            Fragment fragment = issueStore.createHomeFragment();
            navigator.openFragment(fragment);
            return;
        }
        if (paidIssue && !purchased) {
            // Passing false selects navigation mode, so the hint's purchase button opens the
            // issue's purchase view. purchaseOptionsAvailable decides whether that button exists
            // or a read-permission hint appears instead.
            PaidIssueDialogFragment dialog = PaidIssueDialogFragment.newInstance(issue, false, IssueExtensionsKt.purchaseOptionsAvailable(issue, issueFetcher));
            dialog.show(fragmentManager, PaidIssueDialogFragment.TAG);
        } else {
            String contentPresenterKey = null;

            Bundle bundle = IssueUtils.createIssueBundle(issue, null);

            if (channel) {
                // Only channel issues name a content presenter; other issues go out with the
                // bundle as IssueUtils built it.
                contentPresenterKey = "ChannelContentPresenter";
                bundle.putString("EXTRA_CONTENT_PRESENTER", contentPresenterKey);
            }

            navigator.openContent(issue.getIssueId(), bundle, TransitionType.FADE);

            KioskEventBus eventBus = navigator.getKiosk();
            // The issue still opens when no event bus is available; only the IssueOpenedEvent is
            // skipped.
            if (eventBus != null) {
                eventBus.post(new IssueOpenedEvent(issue));
            }
        }
    }

    /**
     * On opening issue failed.
     *
     * @param error thrown error
     */
    private void onOpenError(Throwable error) throws Exception {
        logger.warn("Could not open issue: {}", issueId);
    }

    private void showUnavailableDialog() {
        OfflineDialogFragment dialog = OfflineDialogFragment.newInstance();
        dialog.show(getFragmentManager(), OfflineDialogFragment.TAG);
    }

}
