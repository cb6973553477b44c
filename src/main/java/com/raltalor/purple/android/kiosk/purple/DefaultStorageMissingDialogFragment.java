package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mu.KLogging;

/**
 * Tells the user that the storage chosen for the issues (e.g. a memory card that was removed) is not available: the
 * kiosk keeps the issues on the internal storage until it is back. {@link DefaultStorageMissingDialogFactory} makes it.
 */
public final class DefaultStorageMissingDialogFragment extends PurpleBaseDialogFragment {

	public static final Companion Companion = new Companion(null);
	public static final String TAG = DefaultStorageMissingDialogFragment.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = this.getContext();
		if (context == null) {
			Intrinsics.throwNpe();
		}

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(AppResources.StringResources.dialog_default_storage_missing_title)
				.setMessage(AppResources.StringResources.dialog_default_storage_missing_message)
				.setPositiveButton(AppResources.StringResources.ok, null)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		return (Dialog) alertDialog;
	}

	public static final class Companion extends KLogging {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final DefaultStorageMissingDialogFragment newInstance() {
			DefaultStorageMissingDialogFragment fragment = new DefaultStorageMissingDialogFragment();
			fragment.setArguments(new Bundle());
			return fragment;
		}
	}
}
