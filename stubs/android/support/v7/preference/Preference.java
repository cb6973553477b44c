/*
 * Stand-in for android.support.v7.preference.Preference of the preference-v7 28.0.0 support library (not served
 * above 23.2.1; 23.2.1 lacks the data store, onAttached/onDetached and visibility the app calls). One setting of a
 * preference screen: key, title, summary, enabled and visible state, dependency on another preference, and
 * persistence of its value in its PreferenceDataStore or else the manager's shared preferences.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {

    /** Attributes read from the preference XML, in ascending id order as obtainStyledAttributes needs them. */
    private static final int[] ATTRS;

    static {
        int[] attrs = {android.R.attr.key, android.R.attr.title, android.R.attr.summary, android.R.attr.defaultValue,
                android.R.attr.enabled, android.R.attr.persistent, android.R.attr.layout, android.R.attr.selectable,
                android.R.attr.dependency, android.R.attr.order};
        Arrays.sort(attrs);
        ATTRS = attrs;
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    /** Tells the screen that shows the preference that its row changed. */
    interface OnPreferenceChangeInternalListener {
        void onPreferenceChange(Preference preference);

        void onPreferenceHierarchyChange(Preference preference);
    }

    private final Context context;
    private PreferenceManager preferenceManager;
    private PreferenceDataStore preferenceDataStore;
    private String key;
    private CharSequence title;
    private CharSequence summary;
    private Object defaultValue;
    private boolean enabled = true;
    private boolean selectable = true;
    private boolean persistent = true;
    private boolean visible = true;
    private boolean dependencyMet = true;
    private boolean parentDependencyMet = true;
    private String dependencyKey;
    private int layoutResource;
    private int widgetLayoutResource;
    private int order = Integer.MAX_VALUE;
    private boolean attached;
    private final List<Preference> dependents = new ArrayList<>();
    private PreferenceGroup parent;
    private OnPreferenceChangeListener onChangeListener;
    private OnPreferenceClickListener onClickListener;
    private OnPreferenceChangeInternalListener internalListener;

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        try {
            key = a.getString(index(android.R.attr.key));
            title = a.getText(index(android.R.attr.title));
            summary = a.getText(index(android.R.attr.summary));
            enabled = a.getBoolean(index(android.R.attr.enabled), true);
            selectable = a.getBoolean(index(android.R.attr.selectable), true);
            persistent = a.getBoolean(index(android.R.attr.persistent), true);
            layoutResource = a.getResourceId(index(android.R.attr.layout), 0);
            dependencyKey = a.getString(index(android.R.attr.dependency));
            order = a.getInt(index(android.R.attr.order), Integer.MAX_VALUE);
            if (a.hasValue(index(android.R.attr.defaultValue))) {
                defaultValue = onGetDefaultValue(a, index(android.R.attr.defaultValue));
            }
        } finally {
            a.recycle();
        }
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Preference(Context context) {
        this(context, null);
    }

    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean hasKey() {
        return !TextUtils.isEmpty(key);
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        notifyChanged();
    }

    public void setTitle(int titleResId) {
        setTitle(context.getString(titleResId));
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        notifyChanged();
    }

    public int getOrder() {
        return order;
    }

    public void setLayoutResource(int layoutResId) {
        this.layoutResource = layoutResId;
    }

    public int getLayoutResource() {
        return layoutResource;
    }

    /** The layout inflated into the row's {@code android:id/widget_frame}. */
    public void setWidgetLayoutResource(int widgetLayoutResId) {
        this.widgetLayoutResource = widgetLayoutResId;
    }

    public int getWidgetLayoutResource() {
        return widgetLayoutResource;
    }

    public boolean isEnabled() {
        return enabled && dependencyMet && parentDependencyMet;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        if (this.selectable != selectable) {
            this.selectable = selectable;
            notifyChanged();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (internalListener != null) {
                internalListener.onPreferenceHierarchyChange(this);
            }
        }
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDependency(String dependencyKey) {
        unregisterDependency();
        this.dependencyKey = dependencyKey;
        registerDependency();
    }

    public String getDependency() {
        return dependencyKey;
    }

    public PreferenceGroup getParent() {
        return parent;
    }

    void assignParent(PreferenceGroup parent) {
        this.parent = parent;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        this.onChangeListener = listener;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        this.onClickListener = listener;
    }

    void setOnPreferenceChangeInternalListener(OnPreferenceChangeInternalListener listener) {
        this.internalListener = listener;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public void setPreferenceDataStore(PreferenceDataStore dataStore) {
        this.preferenceDataStore = dataStore;
    }

    /** The preference's own store, else the manager's, else none (the shared preferences are used). */
    public PreferenceDataStore getPreferenceDataStore() {
        if (preferenceDataStore != null) {
            return preferenceDataStore;
        }
        return preferenceManager != null ? preferenceManager.getPreferenceDataStore() : null;
    }

    public SharedPreferences getSharedPreferences() {
        if (preferenceManager == null || getPreferenceDataStore() != null) {
            return null;
        }
        return preferenceManager.getSharedPreferences();
    }

    // ---- hierarchy

    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
        dispatchSetInitialValue();
    }

    public void onAttached() {
        attached = true;
        registerDependency();
    }

    public void onDetached() {
        unregisterDependency();
        attached = false;
    }

    boolean isAttached() {
        return attached;
    }

    private void dispatchSetInitialValue() {
        if (getPreferenceDataStore() != null) {
            onSetInitialValue(true, defaultValue);
            return;
        }
        SharedPreferences prefs = getSharedPreferences();
        if (shouldPersist() && prefs != null && prefs.contains(key)) {
            onSetInitialValue(true, null);
        } else if (defaultValue != null) {
            onSetInitialValue(false, defaultValue);
        }
    }

    @Deprecated
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        onSetInitialValue(defaultValue);
    }

    protected void onSetInitialValue(Object defaultValue) {
    }

    // ---- dependencies

    private void registerDependency() {
        if (TextUtils.isEmpty(dependencyKey) || preferenceManager == null) {
            return;
        }
        Preference dependency = preferenceManager.findPreference(dependencyKey);
        if (dependency == null) {
            throw new IllegalStateException("Dependency \"" + dependencyKey + "\" not found for preference \"" + key
                    + "\" (title: \"" + title + "\"");
        }
        dependency.registerDependent(this);
    }

    private void unregisterDependency() {
        if (dependencyKey != null && preferenceManager != null) {
            Preference dependency = preferenceManager.findPreference(dependencyKey);
            if (dependency != null) {
                dependency.dependents.remove(this);
            }
        }
    }

    private void registerDependent(Preference dependent) {
        if (!dependents.contains(dependent)) {
            dependents.add(dependent);
        }
        dependent.onDependencyChanged(this, shouldDisableDependents());
    }

    public void notifyDependencyChange(boolean disableDependents) {
        for (Preference dependent : new ArrayList<>(dependents)) {
            dependent.onDependencyChanged(this, disableDependents);
        }
    }

    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        if (dependencyMet == disableDependent) {
            dependencyMet = !disableDependent;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public void onParentChanged(Preference parent, boolean disableChild) {
        if (parentDependencyMet == disableChild) {
            parentDependencyMet = !disableChild;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public boolean shouldDisableDependents() {
        return !isEnabled();
    }

    // ---- clicks and changes

    protected void onClick() {
    }

    /** A tap on the preference's row. */
    public void performClick() {
        if (!isEnabled() || !selectable) {
            return;
        }
        onClick();
        if (onClickListener != null && onClickListener.onPreferenceClick(this)) {
            return;
        }
        if (preferenceManager != null) {
            PreferenceManager.OnPreferenceTreeClickListener listener = preferenceManager.getOnPreferenceTreeClickListener();
            if (listener != null) {
                listener.onPreferenceTreeClick(this);
            }
        }
    }

    public boolean callChangeListener(Object newValue) {
        return onChangeListener == null || onChangeListener.onPreferenceChange(this, newValue);
    }

    protected void notifyChanged() {
        if (internalListener != null) {
            internalListener.onPreferenceChange(this);
        }
    }

    protected void notifyHierarchyChanged() {
        if (internalListener != null) {
            internalListener.onPreferenceHierarchyChange(this);
        }
    }

    // ---- persistence

    protected boolean shouldPersist() {
        return preferenceManager != null && persistent && hasKey();
    }

    protected boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }
        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putString(key, value);
        } else {
            preferenceManager.getSharedPreferences().edit().putString(key, value).apply();
        }
        return true;
    }

    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }
        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getString(key, defaultReturnValue);
        }
        return preferenceManager.getSharedPreferences().getString(key, defaultReturnValue);
    }

    protected boolean persistInt(int value) {
        if (!shouldPersist()) {
            return false;
        }
        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putInt(key, value);
        } else {
            preferenceManager.getSharedPreferences().edit().putInt(key, value).apply();
        }
        return true;
    }

    protected int getPersistedInt(int defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }
        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getInt(key, defaultReturnValue);
        }
        return preferenceManager.getSharedPreferences().getInt(key, defaultReturnValue);
    }

    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }
        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            dataStore.putBoolean(key, value);
        } else {
            preferenceManager.getSharedPreferences().edit().putBoolean(key, value).apply();
        }
        return true;
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }
        PreferenceDataStore dataStore = getPreferenceDataStore();
        if (dataStore != null) {
            return dataStore.getBoolean(key, defaultReturnValue);
        }
        return preferenceManager.getSharedPreferences().getBoolean(key, defaultReturnValue);
    }

    // ---- the row

    /**
     * Makes the row: the layout resource if one is set, else a title, a summary and a widget frame; the widget layout
     * goes into the widget frame.
     */
    View onCreateView(ViewGroup parentView) {
        if (layoutResource != 0) {
            View row = LayoutInflater.from(context).inflate(layoutResource, parentView, false);
            ViewGroup frame = row.findViewById(android.R.id.widget_frame);
            if (frame != null && widgetLayoutResource != 0) {
                LayoutInflater.from(context).inflate(widgetLayoutResource, frame);
            }
            return row;
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        TextView summaryView = new TextView(context);
        summaryView.setId(android.R.id.summary);
        texts.addView(titleView);
        texts.addView(summaryView);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        FrameLayout widgetFrame = new FrameLayout(context);
        widgetFrame.setId(android.R.id.widget_frame);
        row.addView(widgetFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (widgetLayoutResource != 0) {
            LayoutInflater.from(context).inflate(widgetLayoutResource, widgetFrame);
        }
        return row;
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        holder.itemView.setOnClickListener(v -> performClick());
        holder.itemView.setEnabled(isEnabled());
        View titleView = holder.findViewById(android.R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        View summaryView = holder.findViewById(android.R.id.summary);
        if (summaryView instanceof TextView) {
            ((TextView) summaryView).setText(getSummary());
            summaryView.setVisibility(TextUtils.isEmpty(getSummary()) ? View.GONE : View.VISIBLE);
        }
    }

    // ---- instance state

    protected Parcelable onSaveInstanceState() {
        return BaseSavedState.EMPTY_STATE;
    }

    protected void onRestoreInstanceState(Parcelable state) {
        if (state != BaseSavedState.EMPTY_STATE && state != null && !(state instanceof AbsSavedState)) {
            throw new IllegalArgumentException("Wrong state class -- expecting Preference State");
        }
    }

    @Override
    public String toString() {
        return (title != null ? title : "") + " " + (summary != null ? summary : "");
    }

    public static class BaseSavedState extends AbsSavedState {

        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<BaseSavedState> CREATOR = new Parcelable.Creator<BaseSavedState>() {
            @Override
            public BaseSavedState createFromParcel(Parcel in) {
                return new BaseSavedState(in);
            }

            @Override
            public BaseSavedState[] newArray(int size) {
                return new BaseSavedState[size];
            }
        };
    }
}
