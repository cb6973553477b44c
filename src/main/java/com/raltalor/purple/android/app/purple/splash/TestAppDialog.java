/*
 * Non-cancelable notice that this is a test build. Its OK button reports result 1, and
 * SplashActivity ignores the code and goes on to initialize the app.
 */
package com.raltalor.purple.android.app.purple.splash;

import android.app.Dialog;
import android.os.Bundle;

import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;

public class TestAppDialog extends AppBaseDialogFragment {

    public static final String TAG = "d";

    /**
     * No arguments are needed, because the message comes entirely from string resources.
     */
    public static TestAppDialog newInstance() {
        return new TestAppDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme);

        dialog.setMessage(AppResources.StringResources.test_app_message_android);
        // The positive button is the only way to close it, because SplashActivity shows it
        // non-cancelable.
        dialog.setPositiveButton(android.R.string.ok, (d, which) -> deliverResult(1));

        return dialog.create();
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        // nothing to inject
    }
}
