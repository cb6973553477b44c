/*
 * Alert telling the user the app cannot run on the current platform; tapping OK closes the host
 * activity. The platform name travels through the fragment arguments and is read back in onCreate,
 * then capitalized into the message.
 */
package com.raltalor.purple.android.app.purple.splash;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;

import kotlin.text.StringsKt;

public class UnsuitablePlatformDialog extends AppBaseDialogFragment {

    public static final String TAG = "a";

    private static final String PLATFORM = "PLATFORM";

    private String platform;

    /**
     * Storing the name in the arguments bundle lets it survive fragment recreation, unlike a
     * constructor argument.
     */
    public static UnsuitablePlatformDialog newInstance(final String platform) {
        final UnsuitablePlatformDialog fragment = new UnsuitablePlatformDialog();
        final Bundle args = new Bundle();
        args.putString(PLATFORM, platform);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that platform is set before onCreateDialog formats the message.
        platform = getArguments().getString(PLATFORM);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // SplashActivity passes a lower-cased name, so capitalize restores an initial capital; for
        // example, "windows" becomes "Windows".
        return new android.support.v7.app.AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                .setMessage(getString(AppResources.StringResources.app_unsuitable_android, StringsKt.capitalize(platform)))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onOkClicked(dialog, which))
                .create();
    }

    /**
     * Finishes the whole host activity, not just the dialog. Because SplashActivity shows the
     * dialog non-cancelable, this is the only exit.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        // nothing to inject
    }
}
