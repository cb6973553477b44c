package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

/**
 * How a page is shared: the link to share and the text that goes with it.
 */
@Root(strict = false)
public class SharingProperties implements Parcelable {

    private String mExternalUrl;
    private String mText;

    public SharingProperties() {
    }

    private SharingProperties(final Parcel in) {
        mExternalUrl = in.readString();
        mText = in.readString();
    }

    public String getExternalUrl() {
        return mExternalUrl;
    }

    public void setExternalUrl(final String externalUrl) {
        mExternalUrl = externalUrl;
    }

    public String getText() {
        return mText;
    }

    public void setText(final String text) {
        mText = text;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SharingProperties that = (SharingProperties) o;
        return java.util.Objects.equals(mExternalUrl, that.mExternalUrl) && java.util.Objects.equals(mText, that.mText);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mExternalUrl, mText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mExternalUrl);
        dest.writeString(mText);
    }

    public static final Creator<SharingProperties> CREATOR = new Creator<SharingProperties>() {
        @Override
        public SharingProperties createFromParcel(final Parcel source) {
            return new SharingProperties(source);
        }

        @Override
        public SharingProperties[] newArray(final int size) {
            return new SharingProperties[size];
        }
    };
}
