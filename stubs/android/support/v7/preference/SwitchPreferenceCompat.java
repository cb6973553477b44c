/*
 * Stand-in for android.support.v7.preference.SwitchPreferenceCompat of the preference-v7 28.0.0 support library
 * (not served above 23.2.1): a two-state preference shown with a switch in its row's widget frame.
 */
package android.support.v7.preference;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SwitchPreferenceCompat extends TwoStatePreference {

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchPreferenceCompatStyle);
    }

    public SwitchPreferenceCompat(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View widgetFrame = holder.findViewById(android.R.id.widget_frame);
        if (widgetFrame instanceof ViewGroup) {
            ViewGroup frame = (ViewGroup) widgetFrame;
            SwitchCompat switchView = (SwitchCompat) frame.findViewById(android.R.id.switch_widget);
            if (switchView == null) {
                switchView = new SwitchCompat(getContext());
                switchView.setId(android.R.id.switch_widget);
                // the row takes the taps, so the switch only shows the state
                switchView.setClickable(false);
                switchView.setFocusable(false);
                frame.addView(switchView);
            }
            switchView.setChecked(isChecked());
            switchView.setEnabled(isEnabled());
        }
    }
}
