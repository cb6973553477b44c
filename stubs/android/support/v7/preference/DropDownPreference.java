/*
 * Stand-in for android.support.v7.preference.DropDownPreference of the preference-v7 28.0.0 support library (not
 * served above 23.2.1, and 23.2.1 has none): a list preference shown as a spinner in its row; a tap opens the
 * spinner and the chosen entry becomes the value. Subclasses may supply their own adapter (createAdapter).
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class DropDownPreference extends ListPreference {

    private final Context context;
    private final ArrayAdapter adapter;
    private Spinner spinner;

    public DropDownPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        adapter = createAdapter();
        updateEntries();
    }

    public DropDownPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DropDownPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dropdownPreferenceStyle);
    }

    public DropDownPreference(Context context) {
        this(context, null);
    }

    protected ArrayAdapter createAdapter() {
        return new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
    }

    @SuppressWarnings("unchecked")
    private void updateEntries() {
        adapter.clear();
        CharSequence[] entries = getEntries();
        if (entries != null) {
            for (CharSequence entry : entries) {
                adapter.add(entry.toString());
            }
        }
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        updateEntries();
    }

    @Override
    public void setValueIndex(int index) {
        setValue(getEntryValues()[index].toString());
    }

    @Override
    protected void onClick() {
        if (spinner != null) {
            spinner.performClick();
        }
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        View found = holder.itemView.findViewById(android.R.id.list);
        if (found instanceof Spinner) {
            spinner = (Spinner) found;
        } else {
            spinner = new Spinner(context, Spinner.MODE_DIALOG);
            spinner.setId(android.R.id.list);
            spinner.setVisibility(View.INVISIBLE);
            View frame = holder.itemView.findViewById(android.R.id.widget_frame);
            if (frame instanceof ViewGroup) {
                ((ViewGroup) frame).addView(spinner);
            } else if (holder.itemView instanceof ViewGroup) {
                ((ViewGroup) holder.itemView).addView(spinner);
            }
        }
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        spinner.setSelection(findIndexOfValue(getValue()));
        super.onBindViewHolder(holder);
    }

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0) {
                String value = getEntryValues()[position].toString();
                if (!value.equals(getValue()) && callChangeListener(value)) {
                    setValue(value);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
