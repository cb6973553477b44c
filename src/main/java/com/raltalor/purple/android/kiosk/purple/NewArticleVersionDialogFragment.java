/*
 * Shows a themed alert saying a newer article version exists, with an update button and a view-old
 * button. It needs no dependencies, so it opts out of injection.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;

public class NewArticleVersionDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = "a";

    public static NewArticleVersionDialogFragment newInstance() {
        return new NewArticleVersionDialogFragment();
    }

    public NewArticleVersionDialogFragment() {
        // Passing false makes the inherited onAttach skip performInjection, which is why the
        // override below can stay empty.
        super(false);
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                .setTitle(AppResources.StringResources.dialog_new_article_version_available_title)
                .setMessage(AppResources.StringResources.dialog_new_article_version_available_message)
                .setPositiveButton(AppResources.StringResources.dialog_new_article_version_available_update, null)
                .setNegativeButton(AppResources.StringResources.dialog_new_article_version_available_view_old, (dialog1, which) -> onViewOldClicked(dialog1, which))
                .create();

        return dialog;
    }

    private static void onViewOldClicked(final DialogInterface dialog, int which) {
        // Uses cancel rather than dismiss, so the dialog's cancel listener runs before it closes.
        dialog.cancel();
    }
}
