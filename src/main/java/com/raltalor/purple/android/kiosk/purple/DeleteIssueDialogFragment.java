/*
 * Asks the user to confirm deleting one issue and, on OK, looks the issue up by id through the
 * injected manager, deletes it and reports the result on the main thread. The issue's id and
 * display name travel through the fragment arguments, so onCreateDialog depends on newInstance
 * having set them.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Maybe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteIssueDialogFragment extends KioskBaseDialogFragment {

    public static final String TAG = DeleteIssueDialogFragment.class.getSimpleName();

    private static final Logger LOG = LoggerFactory.getLogger(DeleteIssueDialogFragment.class);

    KioskManagerImpl issueManager;

    KioskApplication kioskRepository;

    /**
     * Only the two strings are kept, so the dialog can be rebuilt from its arguments without
     * holding the Issue object.
     */
    public static DeleteIssueDialogFragment newInstance(Issue issue) {
        DeleteIssueDialogFragment fragment = new DeleteIssueDialogFragment();
        Bundle args = new Bundle();
        args.putString("ARG_ISSUE_ID", issue.getId());
        args.putString("ARG_ISSUE_DISPLAY_NAME", issue.getDisplayName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String id = getArguments().getString("ARG_ISSUE_ID");
        String name = getArguments().getString("ARG_ISSUE_DISPLAY_NAME");

        String message = getString(AppResources.StringResources.delete_issue_message_android, name);

        return new AlertDialog
                .Builder(getActivity(), AppResources.StyleIds.AlertDialogFragmentTheme)
                .setTitle(AppResources.StringResources.delete_issue_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    deleteIssue(id, dialog, which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void deleteIssue(final String id, DialogInterface dialog, int which) {
        DeleteIssueDialogFragment fragment = this;
        // The issue is looked up again by id, so the manager's current copy is the one deleted;
        // results switch to the main thread before the callbacks touch the dialog.
        issueManager
                .observeIssue(id)
                .flatMap((Function<Issue, io.reactivex.MaybeSource<Issue>>) issue -> fragment.deleteIssueRequest(issue))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(issue -> {
                    onDeleteSuccess(issue);

                }, error -> {
                    onDeleteError(id, dialog, error);

                }, dialog::dismiss);
    }
    
    private io.reactivex.MaybeSource<Issue> deleteIssueRequest(Issue issue) throws Exception {
        // andThen re-emits the same issue once the delete completes; if the delete fails, the
        // error skips the Maybe and reaches onDeleteError.
        return issueManager.deleteIssue(issue).andThen(Maybe.just(issue));
    }

    private static void onDeleteSuccess(Issue issue) throws Exception {
        LOG.debug("Issue deleted");
    }

    private static void onDeleteError(String id, DialogInterface dialog, Throwable error) throws Exception {
        // With the throwable as the extra last argument, SLF4J fills the placeholder with the id
        // and logs the stack trace.
        LOG.warn("Could not delete issue: {}", id, error);
        dialog.dismiss();
    }
}
