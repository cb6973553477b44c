/*
 * Stand-in for android.support.v7.preference.PreferenceDialogFragmentCompat of the preference-v7 28.0.0 support
 * library (not served above 23.2.1): the dialog of a DialogPreference, found by its key (argument "key") in the
 * target fragment; shows the preference's dialog layout (or an edit field) with OK and cancel, and tells
 * onDialogClosed which one closed it.
 */
package android.support.v7.preference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public abstract class PreferenceDialogFragmentCompat extends DialogFragment implements DialogInterface.OnClickListener {

    protected static final String ARG_KEY = "key";

    private DialogPreference preference;
    private int whichButtonClicked = DialogInterface.BUTTON_NEGATIVE;

    public DialogPreference getPreference() {
        if (preference == null) {
            String key = getArguments().getString(ARG_KEY);
            DialogPreference.TargetFragment fragment = (DialogPreference.TargetFragment) getTargetFragment();
            preference = (DialogPreference) fragment.findPreference(key);
        }
        return preference;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        whichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
        View contentView = onCreateDialogView();
        onBindDialogView(contentView);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(getPreference().getDialogTitle())
                .setView(contentView)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        if (needInputMethod()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    /** The preference's dialog layout, else a frame with an edit field (@android:id/edit). */
    protected View onCreateDialogView() {
        int layout = getPreference().getDialogLayoutResource();
        if (layout != 0) {
            return LayoutInflater.from(requireContext()).inflate(layout, null);
        }
        FrameLayout frame = new FrameLayout(requireContext());
        EditText edit = new EditText(requireContext());
        edit.setId(android.R.id.edit);
        frame.addView(edit);
        return frame;
    }

    protected void onBindDialogView(View view) {
    }

    protected boolean needInputMethod() {
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        whichButtonClicked = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDialogClosed(whichButtonClicked == DialogInterface.BUTTON_POSITIVE);
    }

    public abstract void onDialogClosed(boolean positiveResult);
}
