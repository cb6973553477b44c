package com.raltalor.purple.android.app.purple.splash;

import android.app.Dialog;
import android.os.Bundle;

import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.ViewModelDialogFragment;

public class TestAppDialog extends ViewModelDialogFragment {

    public static final String TAG = "d";

    public static TestAppDialog newInstance() {
        return new TestAppDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final android.support.v7.app.d.a_2 dialog = new android.support.v7.app.d.a_2(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme);

        dialog.b(AppResources.StringResources.test_app_message_android);
        dialog.a(android.R.string.ok, null);

        return dialog.b();
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        // nothing to inject
    }
}
