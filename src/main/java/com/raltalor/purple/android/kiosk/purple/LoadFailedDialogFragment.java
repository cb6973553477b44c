package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;

/**
 * Tells the user that the kiosk could not be loaded from the server (the sync failed for another reason than a
 * missing connection); the kiosk home ({@link PurpleKioskFragment}) shows it. Retry syncs the kiosk again; cancel keeps
 * what the kiosk shows.
 */
public class LoadFailedDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = LoadFailedDialogFragment.class.getSimpleName();

    KioskManagerImpl kioskManager;

    public static LoadFailedDialogFragment newInstance() {
        return new LoadFailedDialogFragment();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme)
                .setTitle(R.string.hint)
                .setMessage(R.string.kiosk_error_load_failed)
                .setPositiveButton(R.string.retry, (dialog, which) -> kioskManager.refresh())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
