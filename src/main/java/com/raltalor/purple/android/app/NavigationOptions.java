package com.raltalor.purple.android.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options handed along when a page is opened in the in-app browser: the extras describing where it was opened from
 * (for example the kiosk metadata), which the browser hands to the page through its metadata bridge.
 */
public class NavigationOptions implements Parcelable {

    public static final Creator<NavigationOptions> CREATOR = new Creator<NavigationOptions>() {
        @Override
        public NavigationOptions createFromParcel(Parcel in) {
            return new NavigationOptions(in.readBundle(NavigationOptions.class.getClassLoader()));
        }

        @Override
        public NavigationOptions[] newArray(int size) {
            return new NavigationOptions[size];
        }
    };

    private final Bundle extras;

    public NavigationOptions() {
        this(new Bundle());
    }

    public NavigationOptions(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(extras);
    }

    @Override
    public String toString() {
        return "NavigationOptions{extras=" + extras + '}';
    }
}
