package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

/**
 * Dialog shown when a paid issue cannot be opened because it is not purchased.
 * <p/>
 * The dialog can be opened using two modes.
 * <p/>
 * In purchase mode ({@link #newInstance(Issue, boolean, boolean) newInstance(issue, true, canPurchase)}) the dialog will
 * ask to start the purchase workflow directly.
 * <p/>
 * In navigation mode ({@link #newInstance(Issue, boolean, boolean) newInstance(issue, false, canPurchase)}) the dialog will ask to open the purchase view of the issue.
 */
public class PaidIssueDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "ae";

    private String productId;

    private String contentId;

    private boolean purchaseMode;

    StoreManager purchaser;

    KioskFragmentFactory issueStore;

    KioskAppConfig issueFetcher;

    private PurpleKioskContext kioskContext;

    private boolean purchaseOptionsAvailable;

    /**
     * Instantiate a dialog.
     *
     * @param issue    The issue to purchase.
     * @param purchase on true the workflow gets started instantly, in false case the purchase view of the issue gets opened
     * @param canPurchase whether purchase options may be offered; if false, a read permission hint is shown instead.
     * @return the fragment
     */
    public static PaidIssueDialogFragment newInstance(Issue issue, boolean purchase, boolean canPurchase) {
        PaidIssueDialogFragment dialog = new PaidIssueDialogFragment();

        Bundle args = new Bundle();

        args.putString("ARG_ISSUE_PRODUCT_ID", issue.getProductId());
        // The content id holds the issue URL; it is what createPurchaseFragment receives in
        // navigation mode.
        args.putString("ARG_ISSUE_CONTENT_ID", issue.getUrl());
        args.putBoolean("ARG_PURCHASE_MODE", purchase);
        args.putBoolean("ARG_PURCHASE_OPTIONS_AVAILABLE", canPurchase);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dependencies come from the application, not from injection; any other application or
        // kiosk type throws an UnsupportedOperationException before the arguments are read.
        Activity activity = getActivity();
        Application application = activity.getApplication();
        if (application instanceof PurpleApplication) {
            KioskApplication app = ((PurpleApplication) application).getKioskApplication();
            if (app instanceof PurpleKioskContext) {
                // Get store from app
                kioskContext = (PurpleKioskContext) app;
                purchaser = kioskContext.getStore();
                issueStore = kioskContext.getFragmentFactory();
                issueFetcher = kioskContext.getAppConfig();

            } else {
                throw new UnsupportedOperationException("This dialog only works with a PurpleKioskContext");
            }
        } else {
            throw new UnsupportedOperationException("This dialog only works in a PurpleApplication");
        }

        Bundle args = getArguments();
        productId = args.getString("ARG_ISSUE_PRODUCT_ID");
        contentId = args.getString("ARG_ISSUE_CONTENT_ID");
        purchaseMode = args.getBoolean("ARG_PURCHASE_MODE");
        purchaseOptionsAvailable = args.getBoolean("ARG_PURCHASE_OPTIONS_AVAILABLE"); // the config flags are in the caller's IssueExtensionsKt.purchaseOptionsAvailable
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog;
        // Without purchase options only the hint with OK is shown, so the purchase mode has no
        // effect.
        if (purchaseOptionsAvailable) {
            dialog = new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                    .setTitle(AppResources.StringResources.dialog_cannot_open_paid_issue_title)
                    .setMessage(AppResources.StringResources.dialog_cannot_open_paid_issue_message)
                    .setPositiveButton(AppResources.StringResources.dialog_cannot_open_paid_issue_purchase, (dialog1, which) -> onPurchaseClicked(dialog1, which))
                    .setNegativeButton(AppResources.StringResources.dialog_cannot_open_paid_issue_cancel, null)
                    .create();
        } else {
            dialog = new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                    .setTitle(AppResources.StringResources.hint)
                    .setMessage(AppResources.StringResources.dialog_read_permission_expired_message)
                    .setPositiveButton(AppResources.StringResources.ok, null)
                    .create();
        }

        return dialog;
    }

    private void onPurchaseClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Purchase mode starts the store purchase with the product id; navigation mode opens the
        // purchase view by content id.
        if (purchaseMode) {
            // Start purchase workflow.
            purchase();
        } else {
            // Open issue store.
            Fragment fragment = issueStore.createPurchaseFragment(contentId, false);
            kioskContext.openFragment(fragment);
        }
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    /**
     * Overriding the Context variant keeps the base onAttach from looking up a component, which
     * would throw an IllegalStateException when none is found.
     */
    @Override
    protected void performInjection(Context context) {
        // do nothing
    }

    private void purchase() {
        // The context must be an Activity; any other context fails this cast with a
        // ClassCastException.
        purchaser.startPurchase((Activity) getContext(), productId);
    }
}
