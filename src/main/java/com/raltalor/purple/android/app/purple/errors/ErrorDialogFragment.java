package com.raltalor.purple.android.app.purple.errors;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.R;

/**
 * Shows the editor of a preview app an error of the app's configuration files that the {@link ErrorReporter} collected
 * (the file and what went wrong). The kiosk home shows one for each reported error ({@code PurpleKioskFragment}).
 */
public final class ErrorDialogFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    static final String ARG_FILE_NAME = "ARG_FILE_NAME";

    static final String ARG_MESSAGE = "ARG_MESSAGE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(requireContext(), R.style.AlertDialogFragmentTheme)
                .setTitle(getString(R.string.config_error_dialog_title, args.getString(ARG_FILE_NAME)))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public static final class Companion {

        private Companion() {
        }

        public ErrorDialogFragment newInstance(ErrorReporter.Error error) {
            Bundle args = new Bundle();
            args.putString(ARG_FILE_NAME, error.getFileName());
            args.putString(ARG_MESSAGE, error.getMessage());
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
