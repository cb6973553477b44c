/*
 * Shows a yes/no dialog asking whether to delete one subscription code. newInstance stores the
 * code in the fragment arguments, onCreate reads it back into a field, and onCreateDialog puts it
 * into the message text. OK hands RESULT_OK to deliverResult. Cancel only cancels the dialog.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;

public class DeleteSubscriptionCodeDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "aj";

    private static final String ARG_SUBSCRIPTION_CODE = "ARG_SUBSCRIPTION_CODE";

    private String subscriptionCode;

    /**
     * Putting the code into the arguments bundle, not only a field, lets the value come back when
     * the system re-creates the fragment and runs onCreate again.
     */
    public static DeleteSubscriptionCodeDialogFragment newInstance(final String subscriptionCode) {
        final DeleteSubscriptionCodeDialogFragment fragment = new DeleteSubscriptionCodeDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_SUBSCRIPTION_CODE, subscriptionCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to be built through newInstance. Without arguments, getArguments()
        // returns null and this line throws.
        subscriptionCode = getArguments().getString(ARG_SUBSCRIPTION_CODE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme);
        // The stored code is put into the delete_subscription_code string resource as its format
        // argument.
        builder.setMessage(getString(R.string.delete_subscription_code, subscriptionCode))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deliverResult(android.app.Activity.RESULT_OK))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelDialog(dialog, which));
        return builder.create();
    }

    /**
     * Cancels without calling deliverResult, so no OK result is sent.
     */
    private static void cancelDialog(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    @Override
    protected void performInjection(final PurpleKioskContextActivityComponent component) {
        // nothing to inject
    }

    /**
     * Returns null until onCreate has run.
     */
    public String getSubscriptionCode() {
        return subscriptionCode;
    }
}
