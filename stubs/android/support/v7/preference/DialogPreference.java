/*
 * Stand-in for android.support.v7.preference.DialogPreference of the preference-v7 28.0.0 support library (not
 * served above 23.2.1): a preference whose tap asks the screen's fragment to show its dialog.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public abstract class DialogPreference extends Preference {

    /** The fragment that shows the preference and that its dialog looks it up in. */
    public interface TargetFragment {
        Preference findPreference(CharSequence key);
    }

    private int dialogLayoutResId;

    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle, 0);
    }

    public CharSequence getDialogTitle() {
        return getTitle();
    }

    public void setDialogLayoutResource(int dialogLayoutResId) {
        this.dialogLayoutResId = dialogLayoutResId;
    }

    public int getDialogLayoutResource() {
        return dialogLayoutResId;
    }

    @Override
    protected void onClick() {
        if (getPreferenceManager() != null) {
            getPreferenceManager().showDialog(this);
        }
    }
}
