package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.KioskBaseDialogFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

/**
 * Shows why a login or logout failed (the server's error text, or the connection error); when the user closes it the
 * entitlement screen that opened it gets {@code Activity.RESULT_OK} and leaves its busy state.
 */
public final class ErrorDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = ErrorDialogFragment.class.getSimpleName();

    private static final String ARG_TITLE = "ARG_TITLE";

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static ErrorDialogFragment newInstance(String title, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public ErrorDialogFragment() {
        super(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(requireContext(), R.style.AlertDialogFragmentTheme)
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deliverResult(Activity.RESULT_OK))
                .create();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        // the dialog only shows its arguments: it has nothing to inject
    }
}
