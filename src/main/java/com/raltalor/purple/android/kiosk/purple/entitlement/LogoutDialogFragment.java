package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.KioskBaseDialogFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

/**
 * Asks a logged-in user whether to log out: the answer goes to the entitlement screen that opened it
 * ({@code Activity.RESULT_OK} logs out, {@code RESULT_CANCELED} keeps the login).
 */
public final class LogoutDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = LogoutDialogFragment.class.getSimpleName();

    public static LogoutDialogFragment newInstance() {
        LogoutDialogFragment fragment = new LogoutDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public LogoutDialogFragment() {
        super(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext(), R.style.AlertDialogFragmentTheme)
                .setTitle(R.string.entitlement_logout)
                .setMessage(R.string.entitlement_logout_message)
                .setPositiveButton(R.string.entitlement_logout, (dialog, which) -> deliverResult(Activity.RESULT_OK))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> deliverResult(Activity.RESULT_CANCELED))
                .create();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        // the dialog only hands its answer on: it has nothing to inject
    }
}
