/*
 * Stand-in for android.support.v7.preference.PreferenceGroup of the preference-v7 28.0.0 support library (not
 * served above 23.2.1): a preference that holds other preferences, attaching them to its manager as they are added.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {

    private final List<Preference> preferences = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public int getPreferenceCount() {
        return preferences.size();
    }

    public Preference getPreference(int index) {
        return preferences.get(index);
    }

    public boolean addPreference(Preference preference) {
        if (preferences.contains(preference)) {
            return true;
        }
        preference.assignParent(this);
        preferences.add(preference);
        if (getPreferenceManager() != null) {
            preference.onAttachedToHierarchy(getPreferenceManager());
        }
        if (isAttached()) {
            preference.onAttached();
        }
        notifyHierarchyChanged();
        return true;
    }

    public boolean removePreference(Preference preference) {
        boolean removed = preferences.remove(preference);
        if (removed) {
            if (preference.isAttached()) {
                preference.onDetached();
            }
            preference.assignParent(null);
            notifyHierarchyChanged();
        }
        return removed;
    }

    public void removeAll() {
        for (Preference preference : new ArrayList<>(preferences)) {
            removePreference(preference);
        }
    }

    /** The preference with the key in this group or any group below it. */
    public Preference findPreference(CharSequence key) {
        if (key == null) {
            return null;
        }
        if (key.toString().equals(getKey())) {
            return this;
        }
        for (Preference preference : preferences) {
            if (key.toString().equals(preference.getKey())) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) preference).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        for (Preference preference : preferences) {
            preference.onAttachedToHierarchy(preferenceManager);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        for (Preference preference : new ArrayList<>(preferences)) {
            preference.onAttached();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        for (Preference preference : new ArrayList<>(preferences)) {
            preference.onDetached();
        }
    }

    @Override
    public void notifyDependencyChange(boolean disableDependents) {
        super.notifyDependencyChange(disableDependents);
        for (Preference preference : preferences) {
            preference.onParentChanged(this, disableDependents);
        }
    }

    /** Whether a tap opens the group as a screen of its own (the screen's rows list its children instead). */
    boolean isOnSameScreenAsChildren() {
        return true;
    }
}
