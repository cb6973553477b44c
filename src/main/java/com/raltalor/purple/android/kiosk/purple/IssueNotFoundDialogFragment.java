package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.content.ContentPackage;

/**
 * Tells the user that the server no longer has the content of an issue he tried to download: the kiosk's catalog is
 * out of date. Confirming refreshes the kiosk, so the list shows what the server has now.
 */
public class IssueNotFoundDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = IssueNotFoundDialogFragment.class.getSimpleName();

    private static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";

    KioskManagerImpl kioskManager;

    /**
     * @param downloadable the content package whose download the server answered with "not found"
     */
    public static IssueNotFoundDialogFragment newInstance(ContentPackage downloadable) {
        IssueNotFoundDialogFragment dialog = new IssueNotFoundDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, downloadable.getId());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme)
                .setTitle(R.string.hint)
                .setMessage(R.string.dialog_issue_not_found_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> kioskManager.refresh())
                .create();
    }
}
