package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * One entry of a {@link Navigation} (a table of contents line): the page it leads to ({@code targetUrl}, index,
 * id, alias, label), its icon and its titles, sections and descriptions by locale (the null key is the default).
 */
@Root(strict = false)
public class NavigationNode implements Parcelable {

    private String mTargetUrl;
    private String mPageLabel;
    private int mIndex;
    private String mPageId;
    private String mPageAlias;
    private String mIconUrl;
    private String mShortTitle;
    private boolean mEnabled;
    private Map<String, String> mSections = Collections.emptyMap();
    private Map<String, String> mTitles = Collections.emptyMap();
    private Map<String, String> mDescriptions = Collections.emptyMap();

    public NavigationNode() {
    }

    private NavigationNode(final Parcel in) {
        mTargetUrl = in.readString();
        mPageLabel = in.readString();
        mIndex = in.readInt();
        mPageId = in.readString();
        mPageAlias = in.readString();
        mIconUrl = in.readString();
        mShortTitle = in.readString();
        mEnabled = in.readByte() != 0;
        mSections = ParcelMaps.readMap(in);
        mTitles = ParcelMaps.readMap(in);
        mDescriptions = ParcelMaps.readMap(in);
    }

    public String getTargetUrl() { return mTargetUrl; }
    public void setTargetUrl(final String targetUrl) { mTargetUrl = targetUrl; }
    public String getPageLabel() { return mPageLabel; }
    public void setPageLabel(final String pageLabel) { mPageLabel = pageLabel; }
    public int getIndex() { return mIndex; }
    public void setIndex(final int index) { mIndex = index; }
    public String getPageId() { return mPageId; }
    public void setPageId(final String pageId) { mPageId = pageId; }
    public String getPageAlias() { return mPageAlias; }
    public void setPageAlias(final String pageAlias) { mPageAlias = pageAlias; }
    public String getIconUrl() { return mIconUrl; }
    public void setIconUrl(final String iconUrl) { mIconUrl = iconUrl; }
    public String getShortTitle() { return mShortTitle; }
    public void setShortTitle(final String shortTitle) { mShortTitle = shortTitle; }
    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(final boolean enabled) { mEnabled = enabled; }
    public Map<String, String> getSections() { return mSections; }
    public void setSections(final Map<String, String> sections) { mSections = sections; }
    public Map<String, String> getTitles() { return mTitles; }
    public void setTitles(final Map<String, String> titles) { mTitles = titles; }
    public Map<String, String> getDescriptions() { return mDescriptions; }
    public void setDescriptions(final Map<String, String> descriptions) { mDescriptions = descriptions; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final NavigationNode that = (NavigationNode) o;
        return mIndex == that.mIndex && Objects.equals(mTargetUrl, that.mTargetUrl)
                && Objects.equals(mPageAlias, that.mPageAlias) && Objects.equals(mTitles, that.mTitles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTargetUrl, mIndex, mPageAlias);
    }

    @Override
    public String toString() {
        return "NavigationNode{index=" + mIndex + ", targetUrl=" + mTargetUrl + ", titles=" + mTitles + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mTargetUrl);
        dest.writeString(mPageLabel);
        dest.writeInt(mIndex);
        dest.writeString(mPageId);
        dest.writeString(mPageAlias);
        dest.writeString(mIconUrl);
        dest.writeString(mShortTitle);
        dest.writeByte(mEnabled ? (byte) 1 : (byte) 0);
        ParcelMaps.writeMap(dest, mSections);
        ParcelMaps.writeMap(dest, mTitles);
        ParcelMaps.writeMap(dest, mDescriptions);
    }

    public static final Creator<NavigationNode> CREATOR = new Creator<NavigationNode>() {
        @Override
        public NavigationNode createFromParcel(final Parcel source) {
            return new NavigationNode(source);
        }

        @Override
        public NavigationNode[] newArray(final int size) {
            return new NavigationNode[size];
        }
    };
}
