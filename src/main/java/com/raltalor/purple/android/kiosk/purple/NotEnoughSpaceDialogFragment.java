package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.PurpleBaseDialogFragment;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;

/**
 * Tells the user that an issue could not be downloaded, or not be installed after its download (extraction), because
 * the storage has too little free space: how much it needs and how much is free.
 */
public class NotEnoughSpaceDialogFragment extends PurpleBaseDialogFragment {

    public static final String TAG = NotEnoughSpaceDialogFragment.class.getSimpleName();

    private static final String ARG_NEEDED_SPACE = "ARG_NEEDED_SPACE";

    private static final String ARG_FREE_SPACE = "ARG_FREE_SPACE";

    private static final String ARG_EXTRACTION = "ARG_EXTRACTION";

    /**
     * @param exception  the content manager's report of the missing space
     * @param extraction true when the space ran out while installing the downloaded issue, false while downloading it
     */
    public static NotEnoughSpaceDialogFragment newInstance(NotEnoughFreeSpaceException exception, boolean extraction) {
        NotEnoughSpaceDialogFragment dialog = new NotEnoughSpaceDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_NEEDED_SPACE, exception.getNeededSpace());
        args.putLong(ARG_FREE_SPACE, exception.getFreeSpace());
        args.putBoolean(ARG_EXTRACTION, extraction);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String needed = Formatter.formatShortFileSize(getActivity(), args.getLong(ARG_NEEDED_SPACE));
        String free = Formatter.formatShortFileSize(getActivity(), args.getLong(ARG_FREE_SPACE));
        int title = args.getBoolean(ARG_EXTRACTION)
                ? R.string.dialog_not_enough_space_extraction_title
                : R.string.dialog_not_enough_space_download_title;
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogFragmentTheme)
                .setTitle(title)
                .setMessage(getString(R.string.dialog_not_enough_space_message, needed, free))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
