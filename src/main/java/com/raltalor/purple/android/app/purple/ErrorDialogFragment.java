/*
 * Shows a one-button alert saying the in-app page failed to load. The failing URL travels in the
 * arguments so BrowserFragment.onDialogResult can read it back with getUrl after OK is pressed.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class ErrorDialogFragment extends AppBaseDialogFragment {

    /**
     * The tag under which BrowserWebViewClient shows this dialog in the fragment's child fragment
     * manager.
     */
    public static final String TAG = "cq";

    /**
     * A dialog without a URL, for which getUrl returns null.
     */
    public static ErrorDialogFragment newInstance() {
        return newInstance(null);
    }

    public static ErrorDialogFragment newInstance(final String url) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleActivityComponent activityComponent) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.inapp_browser_load_failed_error);
        // BrowserFragment ignores this result value and checks only the dialog type.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> deliverResult(1));
        return builder.create();
    }

    public String getUrl() {
        return getArguments().getString("URL");
    }
}
