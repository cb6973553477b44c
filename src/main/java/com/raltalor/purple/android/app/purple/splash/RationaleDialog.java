/*
 * Shows a non-cancelable alert explaining why a permission is needed, built from a
 * ContextualException's details. SplashActivity creates it with the exception that caused the
 * failure. When the user taps OK, the dialog reports back, and SplashActivity then requests the
 * permission named by getRationale().getTitle().
 */
package com.raltalor.purple.android.app.purple.splash;

import android.app.Dialog;
import android.os.Bundle;

import com.raltalor.purple.android.app.errors.ContextualException;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;

public class RationaleDialog extends AppBaseDialogFragment {

    public static final String TAG = "b";

    private static final String ARG_RATIONALE = "ARG_RATIONALE";

    private ContextualException rationale;

    /**
     * The exception goes into the arguments bundle as a Serializable, so it survives when the
     * framework recreates the fragment.
     */
    public static RationaleDialog newInstance(final ContextualException rationale) {
        final RationaleDialog fragment = new RationaleDialog();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_RATIONALE, rationale);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateDialog, which dereferences rationale. Reading it here keeps the
        // field set after recreation too.
        rationale = (ContextualException) getArguments().getSerializable(ARG_RATIONALE);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme);

        dialog.setTitle(AppResources.StringResources.permission_rationale_title_android);
        dialog.setMessage(rationale.getDetails());
        // The result code 1 is ignored by SplashActivity. Any delivery from this dialog triggers
        // the permission request.
        dialog.setPositiveButton(AppResources.StringResources.ok, (d, which) -> deliverResult(1));

        return dialog.create();
    }

    public ContextualException getRationale() {
        return rationale;
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        // nothing to inject
    }
}
