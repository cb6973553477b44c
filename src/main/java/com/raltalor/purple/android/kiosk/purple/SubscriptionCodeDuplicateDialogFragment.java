/*
 * Shows a fixed hint that a subscription code is a duplicate, with a single OK button that only
 * closes the dialog.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class SubscriptionCodeDuplicateDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "m";

    /**
     * No arguments are set, which is fine because onCreateDialog reads none.
     */
    public static SubscriptionCodeDuplicateDialogFragment newInstance() {
        return new SubscriptionCodeDuplicateDialogFragment();
    }

    /**
     * Needs no dependencies, so the component is not used.
     */
    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        // do nothing
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the same alert theme as DeleteIssueDialogFragment.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme);
        alertDialogBuilder.setTitle(AppResources.StringResources.hint).setMessage(AppResources.StringResources.subscription_code_duplicate).setPositiveButton(android.R.string.ok, null);
        return alertDialogBuilder.create();
    }
}
