/*
 * Stand-in for android.support.v7.preference.PreferenceScreen of the preference-v7 28.0.0 support library (not
 * served above 23.2.1): the root of a settings screen; nested inside another, a tap asks the activity to open it.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
    }

    @Override
    protected void onClick() {
        if (getParent() == null || getPreferenceManager() == null) {
            return;
        }
        PreferenceManager.OnNavigateToScreenListener listener = getPreferenceManager().getOnNavigateToScreenListener();
        if (listener != null) {
            listener.onNavigateToScreen(this);
        }
    }

    @Override
    boolean isOnSameScreenAsChildren() {
        return false;
    }
}
