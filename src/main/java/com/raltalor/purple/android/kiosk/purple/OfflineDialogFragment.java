package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;

/**
 * Tells the user that what he asked for (a download, an update, a preview) needs a connection and the device is
 * offline.
 */
public class OfflineDialogFragment extends PurpleBaseDialogFragment {

    public static final String TAG = OfflineDialogFragment.class.getSimpleName();

    public static OfflineDialogFragment newInstance() {
        OfflineDialogFragment dialog = new OfflineDialogFragment();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                .setTitle(AppResources.StringResources.dialog_offline_title)
                .setMessage(AppResources.StringResources.dialog_offline_message)
                .setPositiveButton(AppResources.StringResources.ok, null)
                .create();
    }
}
