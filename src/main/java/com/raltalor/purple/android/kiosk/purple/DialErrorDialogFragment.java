package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.R;

/**
 * Tells the user that a phone number ({@code tel:} link) can't be called: no app on the device dials. OK closes it.
 */
public class DialErrorDialogFragment extends AppBaseDialogFragment {

    public static final String TAG = "DialErrorDialogFragment";

    public static DialErrorDialogFragment newInstance() {
        return new DialErrorDialogFragment();
    }

    @Override
    protected void performInjection(PurpleActivityComponent activityComponent) {
        // needs nothing from the app
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.dial_error_no_phone_app);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dismiss());
        return builder.create();
    }
}
