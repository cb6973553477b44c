/*
 * Tells the user an entered subscription code is invalid, using a title and message from the app
 * resources and one OK button that only closes the dialog.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class SubscriptionCodeInvalidDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "v";

    /**
     * Created without arguments; nothing in this fragment reads them.
     */
    public static SubscriptionCodeInvalidDialogFragment newInstance() {
        return new SubscriptionCodeInvalidDialogFragment();
    }

    /**
     * Left empty because the dialog uses only resources and the activity, with no injected fields.
     */
    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        // do nothing
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme);
        alertDialogBuilder.setTitle(AppResources.StringResources.dialog_subscription_code_invalid_title).setMessage(AppResources.StringResources.dialog_subscription_code_invalid_message).setPositiveButton(android.R.string.ok, null);
        return alertDialogBuilder.create();
    }
}
