package com.raltalor.purple.android.app.purple.status;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

/**
 * Tells the user that the backend refuses this app (status FORBIDDEN). "Retry" hands the result
 * {@link #RESULT_RETRY} to the opener (the splash screen checks the status again); "close" ends the activity.
 */
public class AccessDeniedDialog extends AppBaseDialogFragment {

    public static final String TAG = "access_denied_dialog";

    public static final int RESULT_CLOSE = 0;
    public static final int RESULT_RETRY = 1;

    public static AccessDeniedDialog newInstance() {
        return new AccessDeniedDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new android.support.v7.app.AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                .setTitle(AppResources.StringResources.app_status_access_denied_title)
                .setMessage(AppResources.StringResources.app_status_access_denied_message)
                .setPositiveButton(AppResources.StringResources.retry, (dialog, which) -> deliverResult(RESULT_RETRY))
                .setNegativeButton(AppResources.StringResources.app_status_close, (dialog, which) -> close())
                .create();
    }

    private void close() {
        deliverResult(RESULT_CLOSE);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        // nothing to inject
    }
}
