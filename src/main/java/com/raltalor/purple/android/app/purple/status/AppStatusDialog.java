package com.raltalor.purple.android.app.purple.status;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

/**
 * Tells the user that the app status could not be confirmed (offline, unknown answer) or that the content
 * language changed. "Retry" hands the result {@link #RESULT_RETRY} to the opener (the splash screen starts the
 * initialization again); "close" ends the activity, as the app can't start without its status.
 */
public class AppStatusDialog extends AppBaseDialogFragment {

    public static final String TAG = "app_status_dialog";

    public static final int RESULT_CLOSE = 0;
    public static final int RESULT_RETRY = 1;

    private static final String ARG_RESPONSE = "RESPONSE";

    public static AppStatusDialog newInstance(final AppStatusResponse response) {
        final AppStatusDialog dialog = new AppStatusDialog();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_RESPONSE, response);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AppStatusResponse response = (AppStatusResponse) getArguments().getSerializable(ARG_RESPONSE);
        return new android.support.v7.app.AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                .setTitle(titleFor(response.getResponseCode()))
                .setMessage(messageFor(response))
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

    private String messageFor(final AppStatusResponse response) {
        // the backend's own message wins over the app's texts
        if (response.getResponseCode() != AppGuardResponseCode.OFFLINE && !TextUtils.isEmpty(response.getMessage())) {
            return response.getMessage();
        }
        switch (response.getResponseCode()) {
            case OFFLINE:
                return getString(AppResources.StringResources.app_status_offline_message);
            case LOCALE_CHANGED:
                return getString(AppResources.StringResources.app_status_locale_changed_message);
            default:
                return getString(AppResources.StringResources.app_status_unknown_message, response.getHttpStatus());
        }
    }

    private static int titleFor(final AppGuardResponseCode code) {
        switch (code) {
            case OFFLINE:
                return AppResources.StringResources.app_status_offline_title;
            case LOCALE_CHANGED:
                return AppResources.StringResources.app_status_locale_changed_title;
            default:
                return AppResources.StringResources.app_status_unknown_title;
        }
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        // nothing to inject
    }
}
