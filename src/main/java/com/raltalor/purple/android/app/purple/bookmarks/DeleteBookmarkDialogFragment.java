/*
 * Asks the user to confirm deleting one bookmark, which reaches the dialog as a Parcelable
 * argument, and deletes it through BookmarkManager when confirmed. newInstance stores the bookmark
 * and onCreate reads it back. The positive button's handler is installed once the dialog is shown,
 * so pressing it does not close the dialog at once. The deletion runs on the IO scheduler with
 * cancel and both buttons disabled, and the dialog is dismissed on the main thread after success
 * or failure.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteBookmarkDialogFragment extends AppBaseDialogFragment {

    public static final String TAG = DeleteBookmarkDialogFragment.class.getSimpleName();

    private static final Logger logger = LoggerFactory.getLogger(DeleteBookmarkDialogFragment.class);

    private static final String ARG_BOOKMARK = "ARG_BOOKMARK";

    BookmarkManager bookmarkManager;

    private Bookmark bookmark;

    public static DeleteBookmarkDialogFragment newInstance(final Bookmark bookmark) {
        Bundle args = new Bundle();
        // The bookmark travels in the arguments bundle, so it is still available if the fragment
        // is recreated.
        args.putParcelable(ARG_BOOKMARK, bookmark);

        DeleteBookmarkDialogFragment fragment = new DeleteBookmarkDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance: without arguments, getArguments returns null and
        // this line throws.
        bookmark = getArguments().getParcelable(ARG_BOOKMARK);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                .setTitle(AppResources.StringResources.bookmarks_delete_title)
                .setPositiveButton(AppResources.StringResources.bookmarks_delete_delete_button, null)
                .setNegativeButton(AppResources.StringResources.bookmarks_delete_cancel_button, null)
                .create();

        alertDialog.setOnShowListener(di -> bindShowListener(alertDialog, di));

        return alertDialog;
    }

    private void bindShowListener(final AlertDialog alertDialog, final DialogInterface di) {
        // getButton returns the button only after the dialog is shown, so the listener is attached
        // here.
        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(
                view -> bindPositiveClick(alertDialog, di, view));
    }

    private void bindPositiveClick(final AlertDialog alertDialog, final DialogInterface di, final View view) {
        alertDialog.setCancelable(false);

        Button button = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
        button.setEnabled(false);

        view.setEnabled(false);

        // The boolean from deleteBookmark is ignored, so a bookmark that was not stored still
        // counts as success and dismisses the dialog.
        Completable.fromAction(this::deleteBookmark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(di::dismiss, e -> handleDeleteError(di, e));
    }

    private void deleteBookmark() throws Exception {
        bookmarkManager.deleteBookmark(bookmark);
    }

    /**
     * Logs only the message and closes the dialog, so a failed delete does not leave it open with
     * disabled buttons.
     */
    private static void handleDeleteError(final DialogInterface di, Throwable e) throws Exception {
        logger.warn("Could not delete bookmark: {}", e.getMessage());
        di.dismiss();
    }

}
