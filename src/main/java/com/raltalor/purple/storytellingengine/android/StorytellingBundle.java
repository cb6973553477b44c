package com.raltalor.purple.storytellingengine.android;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The saved state of an engine and its widgets: a tree of values in which every widget controller keeps
 * its own values under its widget id (see {@code AbstractWidgetController.collectState}).
 * <p/>
 * It is {@link Parcelable}, so a host keeps it in its instance state (key {@code STATE_ENGINE}) and hands it
 * back to {@code StorytellingEngine.load(path, state)}.
 */
public class StorytellingBundle implements Parcelable {

    private final Bundle values;

    public StorytellingBundle() {
        this(new Bundle());
    }

    private StorytellingBundle(final Bundle values) {
        this.values = values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean containsKey(final String key) {
        return values.containsKey(key);
    }

    /**
     * @return the bundle put under the key, or {@code null} when there is none
     */
    public StorytellingBundle getBundle(final String key) {
        final Bundle bundle = values.getBundle(key);
        return bundle != null ? new StorytellingBundle(bundle) : null;
    }

    public void putBundle(final String key, final StorytellingBundle bundle) {
        values.putBundle(key, bundle != null ? bundle.values : null);
    }

    public String getString(final String key, final String defaultValue) {
        return values.getString(key, defaultValue);
    }

    public void putString(final String key, final String value) {
        values.putString(key, value);
    }

    public float getFloat(final String key, final float defaultValue) {
        return values.getFloat(key, defaultValue);
    }

    public void putFloat(final String key, final float value) {
        values.putFloat(key, value);
    }

    public long getLong(final String key, final long defaultValue) {
        return values.getLong(key, defaultValue);
    }

    public void putLong(final String key, final long value) {
        values.putLong(key, value);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return values.getBoolean(key, defaultValue);
    }

    public void putBoolean(final String key, final boolean value) {
        values.putBoolean(key, value);
    }

    @Override
    public String toString() {
        return "StorytellingBundle" + values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeBundle(values);
    }

    public static final Creator<StorytellingBundle> CREATOR = new Creator<StorytellingBundle>() {
        @Override
        public StorytellingBundle createFromParcel(final Parcel source) {
            final Bundle bundle = source.readBundle(StorytellingBundle.class.getClassLoader());
            return new StorytellingBundle(bundle != null ? bundle : new Bundle());
        }

        @Override
        public StorytellingBundle[] newArray(final int size) {
            return new StorytellingBundle[size];
        }
    };
}
