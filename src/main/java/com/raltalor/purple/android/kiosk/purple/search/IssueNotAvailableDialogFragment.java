/*
 * Shows an alert for an issue that cannot be opened from search. It offers a download when the
 * purchased flag is set and a purchase otherwise. newInstance packs the issue id and flag into the
 * fragment arguments. onCreate unpacks them into fields, onCreateDialog builds the dialog from the
 * flag, and onClick handles the buttons, passing RESULT_OK through deliverResult only for the
 * positive one.
 */
package com.raltalor.purple.android.kiosk.purple.search;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.KioskBaseDialogFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

public class IssueNotAvailableDialogFragment extends KioskBaseDialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = "f";
    private static final String ARG_ISSUE_ID = "ARG_ISSUE_ID";
    private static final String ARG_ISSUE_IS_PURCHASED = "ARG_ISSUE_IS_PURCHASED";
    private String mIssueId;
    private boolean mIsIssuePurchased;

    /**
     * Arguments, unlike plain fields, are kept by the framework when the fragment is recreated, so
     * the id and flag survive.
     */
    public static IssueNotAvailableDialogFragment newInstance(Issue i, boolean isIssuePurchased) {
        IssueNotAvailableDialogFragment f = new IssueNotAvailableDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ISSUE_ID, i.getId2());
        args.putBoolean(ARG_ISSUE_IS_PURCHASED, isIssuePurchased);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; one built any other way has null
        // arguments, and this line throws.
        Bundle args = getArguments();
        this.mIssueId = args.getString(ARG_ISSUE_ID);
        this.mIsIssuePurchased = args.getBoolean(ARG_ISSUE_IS_PURCHASED, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme);
        builder.setTitle(R.string.kiosk_search_issue_not_available_title);
        // For example, a purchased issue gets the download message and a Download button, while an
        // unpurchased one gets the purchase text and a Purchase button.
        if (this.mIsIssuePurchased) {
            builder.setMessage(R.string.kiosk_search_issue_not_available_download);
            builder.setPositiveButton(R.string.download, this);
        } else {
            builder.setMessage(R.string.kiosk_search_issue_not_available_purchase);
            builder.setPositiveButton(R.string.purchase, this);
        }
        builder.setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE; any other value,
            // such as the neutral button that is never set here, is ignored.
            case -2:
                dialog.cancel();
                return;
            case -1:
                deliverResult(android.app.Activity.RESULT_OK);
                dialog.dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    /**
     * Returns null until onCreate has run.
     */
    public String getIssueId() {
        return this.mIssueId;
    }
}
