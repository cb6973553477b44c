/*
 * Stand-in for android.support.v7.preference.ListPreference of the preference-v7 28.0.0 support library (not
 * served above 23.2.1): a preference whose value is one of its entry values (android:entries/entryValues).
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreference extends DialogPreference {

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;
    private boolean valueSet;

    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        int[] listAttrs = {android.R.attr.entries, android.R.attr.entryValues};
        TypedArray a = context.obtainStyledAttributes(attrs, listAttrs, defStyleAttr, defStyleRes);
        entries = a.getTextArray(0);
        entryValues = a.getTextArray(1);
        a.recycle();
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public void setValue(String value) {
        boolean changed = !TextUtils.equals(this.value, value);
        if (changed || !valueSet) {
            this.value = value;
            valueSet = true;
            persistString(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    public String getValue() {
        return value;
    }

    public CharSequence getEntry() {
        int index = findIndexOfValue(value);
        CharSequence[] shown = getEntries();
        return index >= 0 && shown != null && index < shown.length ? shown[index] : null;
    }

    public int findIndexOfValue(String value) {
        CharSequence[] values = getEntryValues();
        if (value != null && values != null) {
            for (int i = values.length - 1; i >= 0; i--) {
                if (value.contentEquals(values[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setValueIndex(int index) {
        CharSequence[] values = getEntryValues();
        if (values != null) {
            setValue(values[index].toString());
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }
}
