package com.raltalor.purple.android.commons.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;

/**
 * An indeterminate progress dialog while something loads. Cancelling it (back) tells its opener (an
 * {@link com.raltalor.purple.android.commons.OnDialogFragmentListener}) with result {@code 0}; a plain
 * {@link #dismiss()} by the opener tells nobody.
 */
public class ProgressDialogFragment extends PurpleBaseDialogFragment {

    public static final String TAG = "ProgressDialogFragment";
    public static final Companion Companion = new Companion();

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE_RES = "titleRes";
    private static final String ARG_MESSAGE_RES = "messageRes";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        if (args.getInt(ARG_TITLE_RES) != 0) {
            dialog.setTitle(args.getInt(ARG_TITLE_RES));
        }
        if (args.getString(ARG_MESSAGE) != null) {
            dialog.setMessage(args.getString(ARG_MESSAGE));
        } else if (args.getInt(ARG_MESSAGE_RES) != 0) {
            dialog.setMessage(getString(args.getInt(ARG_MESSAGE_RES)));
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        deliverResult(0);
    }

    public static final class Companion {
        private Companion() {
        }

        public final ProgressDialogFragment newInstance(String message, int titleRes, int messageRes) {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            args.putInt(ARG_TITLE_RES, titleRes);
            args.putInt(ARG_MESSAGE_RES, messageRes);
            fragment.setArguments(args);
            return fragment;
        }

        /** Kotlin's default arguments: each bit of {@code mask} leaves that argument at its default (none). */
        public static ProgressDialogFragment newInstance$default(Companion companion, String message, int titleRes,
                int messageRes, int mask, Object marker) {
            return companion.newInstance((mask & 1) != 0 ? null : message, (mask & 2) != 0 ? 0 : titleRes,
                    (mask & 4) != 0 ? 0 : messageRes);
        }
    }
}
