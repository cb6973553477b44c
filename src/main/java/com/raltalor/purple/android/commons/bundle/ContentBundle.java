/*
 * A bundle holds one Index of contents and a list of navigations. It can be read from XML through
 * Simple annotations, built by ContentBundleMapper, or passed between Android components as a
 * Parcelable. The two flags carry no XML annotation, so they are set from code or restored from a
 * parcel.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Represents a content bundle.
 */
@Root(strict = false)
@SuppressWarnings("unused")
public class ContentBundle implements Parcelable {

    /**
     * The index element must be present when parsing XML, while strict=false on the class lets
     * unknown elements be ignored.
     */
    @Element(name = "index", required = true)
    private Index mIndex;

    /**
     * Navigation elements sit directly under the root without a wrapper and may be absent.
     */
    @ElementList(entry = "navigation", inline = true, required = false)
    private List<Navigation> mNavigations;

    private boolean mLegacyBundle;

    private boolean mTocCompatibilityMode;

    /**
     * Constructor for framework.
     */
    public ContentBundle() {
        // Starting with an empty index and an empty list keeps both non-null for bundles built in
        // code.
        mIndex = new Index();
        mNavigations = new ArrayList<>();
    }

    /**
     * Constructs a new content bundle from a parcelable object.
     *
     * @param in The parcelable to copy the content from.
     */
    private ContentBundle(final Parcel in) {
        // Reads in exactly the order writeToParcel writes: the index, the navigation list, then
        // one byte per flag. Changing only one side corrupts the parcel.
        mIndex = in.readParcelable(Index.class.getClassLoader());
        mNavigations = new ArrayList<>();
        in.readTypedList(mNavigations, Navigation.CREATOR);
        mLegacyBundle = in.readByte() != 0;
        mTocCompatibilityMode = in.readByte() != 0;
    }

    public Index getIndex() {
        return mIndex;
    }

    public void setIndex(final Index index) {
        this.mIndex = index;
    }

    /**
     * Callers get a read-only view, so navigations change only through setNavigations, which
     * copies its argument. A null argument throws NullPointerException.
     */
    public List<Navigation> getNavigations() {
        return Collections.unmodifiableList(mNavigations);
    }

    public void setNavigations(final List<Navigation> navigations) {
        mNavigations = new ArrayList<>(navigations);
    }

    public boolean isLegacyBundle() {
        return mLegacyBundle;
    }

    public void setLegacyBundle(final boolean legacyBundle) {
        mLegacyBundle = legacyBundle;
    }

    public void setTocCompatibilityMode(final boolean tocCompatibilityMode) {
        mTocCompatibilityMode = tocCompatibilityMode;
    }

    /**
     * Matching ignores case and the first hit wins, so "TOC" finds a navigation typed "toc".
     * Returns null when nothing matches, and a null type throws NullPointerException.
     */
    public Navigation findNavigationByType(final String type) {
        for (final Navigation n : mNavigations) {
            if (type.equalsIgnoreCase(n.getType())) {
                return n;
            }
        }
        return null;
    }

    /**
     * All four fields are compared null-safely, and hashCode mixes the same four fields, so equal
     * bundles hash equally.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ContentBundle that = (ContentBundle) o;

        if (mLegacyBundle != that.mLegacyBundle) {
            return false;
        }
        if (mTocCompatibilityMode != that.mTocCompatibilityMode) {
            return false;
        }
        if (mIndex != null ? !mIndex.equals(that.mIndex) : that.mIndex != null) {
            return false;
        }
        return mNavigations != null ? mNavigations.equals(that.mNavigations) : that.mNavigations == null;
    }

    @Override
    public int hashCode() {
        int result = mIndex != null ? mIndex.hashCode() : 0;
        result = 31 * result + (mNavigations != null ? mNavigations.hashCode() : 0);
        result = 31 * result + (mLegacyBundle ? 1 : 0);
        result = 31 * result + (mTocCompatibilityMode ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(mIndex, 0);
        dest.writeTypedList(mNavigations);
        dest.writeByte(mLegacyBundle ? (byte) 1 : (byte) 0);
        dest.writeByte(mTocCompatibilityMode ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ContentBundle> CREATOR = new Creator<ContentBundle>() {
        @Override
        public ContentBundle createFromParcel(final Parcel source) {
            return new ContentBundle(source);
        }

        @Override
        public ContentBundle[] newArray(final int size) {
            return new ContentBundle[size];
        }
    };

}
