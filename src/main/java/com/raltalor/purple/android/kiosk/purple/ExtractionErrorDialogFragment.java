package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;

/**
 * Tells the user that a downloaded issue could not be installed (its package could not be extracted).
 */
public class ExtractionErrorDialogFragment extends PurpleBaseDialogFragment {

    public static final String TAG = ExtractionErrorDialogFragment.class.getSimpleName();

    public static ExtractionErrorDialogFragment newInstance() {
        ExtractionErrorDialogFragment dialog = new ExtractionErrorDialogFragment();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme)
                .setTitle(R.string.hint)
                .setMessage(R.string.dialog_extraction_error_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
