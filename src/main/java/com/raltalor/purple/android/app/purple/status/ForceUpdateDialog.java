package com.raltalor.purple.android.app.purple.status;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the user that this version of the app is no longer supported (status UPDATE_REQUIRED) and sends them to
 * the app's store page. Coming back, the status is checked again: once the backend accepts the app (an update
 * was installed), the dialog closes and hands the result {@link #RESULT_UPDATED} to the opener.
 */
public class ForceUpdateDialog extends AppBaseDialogFragment {

    private static final Logger LOG = LoggerFactory.getLogger(ForceUpdateDialog.class);

    public static final String TAG = "force_update_dialog";

    public static final int RESULT_UPDATED = 1;

    private static final String ARG_MESSAGE = "MESSAGE";

    AppStatusManager statusManager;

    AppConfig appConfig;

    private boolean storeOpened;

    public static ForceUpdateDialog newInstance(final String message) {
        final ForceUpdateDialog dialog = new ForceUpdateDialog();
        final Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String message = getArguments() == null ? null : getArguments().getString(ARG_MESSAGE);
        final android.support.v7.app.AlertDialog dialog =
                new android.support.v7.app.AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                        .setTitle(AppResources.StringResources.app_status_update_required_title)
                        .setMessage(TextUtils.isEmpty(message)
                                ? getString(AppResources.StringResources.app_status_update_required_message) : message)
                        .setPositiveButton(AppResources.StringResources.app_status_update, null)
                        .create();
        // the button must not close the dialog: the app stays unusable until it is updated
        dialog.setOnShowListener(d -> dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(v -> openStore()));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (storeOpened) {
            storeOpened = false;
            getStartedSubscriptions().add(statusManager.checkStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onStatus, t -> LOG.warn("Could not check app status: {}", t.getMessage(), t)));
        }
    }

    private void onStatus(final AppStatusResponse response) {
        if (response.getResponseCode() != AppGuardResponseCode.UPDATE_REQUIRED && isAdded()) {
            dismissAllowingStateLoss();
            deliverResult(RESULT_UPDATED);
        }
    }

    /**
     * @return the app's page in the store the app was built for
     */
    Uri storeUri() {
        final String packageName = requireContext().getPackageName();
        if ("amazon".equals(appConfig.getPlatform().toLowerCase(Locale.ROOT))) {
            return Uri.parse("amzn://apps/android?p=" + packageName);
        }
        return Uri.parse("market://details?id=" + packageName);
    }

    private void openStore() {
        final Uri uri = storeUri();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no store app: its web page
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().getPackageName())));
        }
        storeOpened = true;
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        component.inject(this);
    }
}
