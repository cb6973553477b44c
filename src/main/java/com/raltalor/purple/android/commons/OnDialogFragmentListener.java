package com.raltalor.purple.android.commons;

import android.support.v4.app.DialogFragment;

/**
 * Learns how a dialog it opened was closed: the dialog's result code ({@code -1} positive/ok, {@code 0} cancelled,
 * others as the dialog defines them). The dialogs hand their result through
 * {@link PurpleBaseDialogFragment#deliverResult(int)}, so this is a {@link DialogResultListener} too.
 */
public interface OnDialogFragmentListener extends DialogResultListener {

    void onDialogFragmentDismiss(DialogFragment fragment, int resultCode);

    @Override
    default void onDialogResult(DialogFragment dialog, int dialogResult) {
        onDialogFragmentDismiss(dialog, dialogResult);
    }
}
