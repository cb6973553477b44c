/*
 * Callback that receives a dialog fragment and its int result code.
 */
package com.raltalor.purple.android.commons;

import android.support.v4.app.DialogFragment;

public interface DialogResultListener {
    void onDialogResult(DialogFragment dialog, int dialogResult);
}
