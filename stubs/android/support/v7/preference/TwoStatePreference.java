/*
 * Stand-in for android.support.v7.preference.TwoStatePreference of the preference-v7 28.0.0 support library (not
 * served above 23.2.1): an on/off preference; a tap flips and persists it.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public abstract class TwoStatePreference extends Preference {

    private boolean checked;
    private boolean checkedSet;
    private boolean disableDependentsState;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onClick() {
        super.onClick();
        boolean newValue = !isChecked();
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    public void setChecked(boolean checked) {
        boolean changed = this.checked != checked;
        if (changed || !checkedSet) {
            this.checked = checked;
            checkedSet = true;
            persistBoolean(checked);
            if (changed) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setDisableDependentsState(boolean disableDependentsState) {
        this.disableDependentsState = disableDependentsState;
    }

    @Override
    public boolean shouldDisableDependents() {
        boolean shouldDisable = disableDependentsState ? checked : !checked;
        return shouldDisable || super.shouldDisableDependents();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setChecked(getPersistedBoolean(defaultValue == null ? false : (Boolean) defaultValue));
    }
}
