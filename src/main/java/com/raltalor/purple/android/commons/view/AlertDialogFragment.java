package com.raltalor.purple.android.commons.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;

/**
 * A plain alert: an optional title, a message and up to two buttons. Its opener (an
 * {@link com.raltalor.purple.android.commons.OnDialogFragmentListener}) learns which closed it: {@code -1} (positive),
 * {@code -2} (negative) or {@code 0} (cancelled).
 */
public class AlertDialogFragment extends PurpleBaseDialogFragment {

    public static final String TAG = "AlertDialogFragment";
    public static final Companion Companion = new Companion();

    private static final String ARG_TITLE = "title";
    private static final String ARG_TITLE_RES = "titleRes";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_RES = "positiveButtonRes";
    private static final String ARG_NEGATIVE_RES = "negativeButtonRes";

    private boolean resultDelivered;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (args.getString(ARG_TITLE) != null) {
            builder.setTitle(args.getString(ARG_TITLE));
        } else if (args.getInt(ARG_TITLE_RES) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE_RES));
        }
        builder.setMessage(args.getString(ARG_MESSAGE));
        if (args.getInt(ARG_POSITIVE_RES) != 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE_RES), (dialog, which) -> finish(DialogInterface.BUTTON_POSITIVE));
        }
        if (args.getInt(ARG_NEGATIVE_RES) != 0) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE_RES), (dialog, which) -> finish(DialogInterface.BUTTON_NEGATIVE));
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish(0);
    }

    private void finish(int result) {
        if (!resultDelivered) {
            resultDelivered = true;
            deliverResult(result);
        }
    }

    /** Closes the dialog without a result, also when the state is already saved. */
    public final void dismissSafely() {
        FragmentManager fragmentManager = getFragmentManager();
        if (isAdded() && fragmentManager != null) {
            dismissAllowingStateLoss();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final AlertDialogFragment newInstance(String title, Integer titleRes, String message,
                Integer positiveButtonRes, Integer negativeButtonRes) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putInt(ARG_TITLE_RES, titleRes != null ? titleRes : 0);
            args.putString(ARG_MESSAGE, message);
            args.putInt(ARG_POSITIVE_RES, positiveButtonRes != null ? positiveButtonRes : android.R.string.ok);
            args.putInt(ARG_NEGATIVE_RES, negativeButtonRes != null ? negativeButtonRes : 0);
            fragment.setArguments(args);
            return fragment;
        }

        /** Kotlin's default arguments: each bit of {@code mask} leaves that argument at its default (none). */
        public static AlertDialogFragment newInstance$default(Companion companion, String title, Integer titleRes,
                String message, Integer positiveButtonRes, Integer negativeButtonRes, int mask, Object marker) {
            return companion.newInstance((mask & 1) != 0 ? null : title, (mask & 2) != 0 ? null : titleRes,
                    (mask & 4) != 0 ? null : message, (mask & 8) != 0 ? null : positiveButtonRes,
                    (mask & 16) != 0 ? null : negativeButtonRes);
        }
    }
}
