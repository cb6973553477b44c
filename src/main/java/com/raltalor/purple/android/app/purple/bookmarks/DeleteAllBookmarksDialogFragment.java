/*
 * Shows a confirmation dialog that deletes every bookmark through the injected BookmarkManager
 * once the positive button is pressed, then closes itself. The click handler is attached in the
 * show listener rather than through the builder, so the dialog stays open while the deletion runs
 * on the IO scheduler. Until the work ends, the dialog is non-cancelable and both buttons are
 * disabled. Success and failure both dismiss it on the main thread, and failures are only logged.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeleteAllBookmarksDialogFragment extends AppBaseDialogFragment
{
	public static final DeleteAllBookmarksDialogFragment.Companion companion = new DeleteAllBookmarksDialogFragment.Companion();
	public static final String TAG;
	public static final Logger getLogger() {
		return logger;
	}

	private static final Logger logger;
	private HashMap viewCache;
	/**
	 * Assigned by DeleteAllBookmarksDialogFragmentMembersInjector and read only when the delete
	 * button is clicked.
	 */
	public BookmarkManager bookmarkManager;

	public final BookmarkManager getBookmarkManager() {
		return this.bookmarkManager;
	}

	@Override
	protected void performInjection(PurpleActivityComponent component) {
		component.inject(this);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Null listeners give both buttons the default behaviour; the positive button's listener
		// is replaced in onShow.
		final AlertDialog alertDialog = (new AlertDialog.Builder((Context)this.requireActivity())).setTitle(AppResources.StringResources.bookmarks_delete_all_title).setMessage(AppResources.StringResources.bookmarks_delete_all_message).setPositiveButton(AppResources.StringResources.bookmarks_delete_all_delete_button, (android.content.DialogInterface.OnClickListener)null).setNegativeButton(AppResources.StringResources.bookmarks_delete_all_cancel_button, (android.content.DialogInterface.OnClickListener)null).create();
		alertDialog.setOnShowListener((android.content.DialogInterface.OnShowListener)(new DialogInterface.OnShowListener() {
			@Override
			public final void onShow(final DialogInterface di) {
				// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; getButton
				// returns the buttons only once the dialog is shown, which is why this runs in
				// onShow.
				alertDialog.getButton(-1).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
					@Override
					public final void onClick(final View view) {
						// Blocking cancel, the negative button and this button prevents a second
						// delete or an early dismissal while clearAll is running.
						alertDialog.setCancelable(false);
						final Button button = alertDialog.getButton(-2);
						button.setEnabled(false);
						view.setEnabled(false);
						// clearAll runs off the main thread; both success and error come back to
						// the main thread, where the dialog is dismissed.
						Completable.fromAction((Action)(new Action() {
							@Override
							public final void run() {
								DeleteAllBookmarksDialogFragment.this.getBookmarkManager().clearAll();
							}
						})).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Action)(new Action() {
							@Override
							public final void run() {
								di.dismiss();
							}
						}), (Consumer)(new Consumer() {
							@Override
							public void accept(Object t) {
								handleError((Throwable)t);
							}

							public final void handleError(Throwable e) {
								// Only the message is logged, not the stack trace, and the dialog
								// still closes so its buttons do not stay disabled.
								DeleteAllBookmarksDialogFragment.getLogger().warn("Could not delete bookmark: {}", e.getMessage());
								di.dismiss();
							}
						}));
					}
				}));
			}
		}));
		return (Dialog)alertDialog;
	}

	@Override
	public void clearViewCache() {
		if (this.viewCache != null) {
			this.viewCache.clear();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}

	static {
		final Logger logger2 = LoggerFactory.getLogger(DeleteAllBookmarksDialogFragment.class);
		logger = logger2;
		final String simpleName = DeleteAllBookmarksDialogFragment.class.getSimpleName();
		TAG = simpleName;
	}

	public static final class Companion
	{
		public final DeleteAllBookmarksDialogFragment newInstance() {
			// An empty arguments bundle is attached, because this dialog needs no parameters.
			final Bundle args = new Bundle();
			final DeleteAllBookmarksDialogFragment fragment = new DeleteAllBookmarksDialogFragment();
			fragment.setArguments(args);
			return fragment;
		}

		private Companion() {
		}
	}
}
