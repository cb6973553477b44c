/*
 * Shows a one-button alert saying a download failed for an unknown reason. newInstance creates the
 * fragment, performInjection takes nothing from the component, and onCreateDialog builds the
 * dialog from string resources with the alert theme.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;

public class DownloadErrorDialogFragment extends KioskBaseDialogFragment {

	public static final String TAG = "ef";

	public static DownloadErrorDialogFragment newInstance() {
		DownloadErrorDialogFragment fragment = new DownloadErrorDialogFragment();
		return fragment;
	}

	@Override
	protected void performInjection(final PurpleKioskContextActivityComponent component) {
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme);
		// A null click listener means the OK button only dismisses the dialog.
		return builder.setTitle(R.string.hint).setMessage(R.string.dialog_download_unknown_error_message)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
