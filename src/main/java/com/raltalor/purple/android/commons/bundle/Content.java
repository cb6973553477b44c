package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Root;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * One page of a {@link ContentBundle}: where its document is ({@code targetUrl}), its position, labels and titles
 * by locale (the null key is the default), and how it is shown and shared.
 */
@Root(strict = false)
public class Content implements Parcelable {

    private String mId;
    private String mAlias;
    private String mTargetUrl;
    private String mTargetUti;
    private int mPageIndex;
    private int mPageNumber;
    private String mPageLabel;
    private boolean mPreviewContent;
    private Map<String, String> mSections = Collections.emptyMap();
    private Map<String, String> mTitles = Collections.emptyMap();
    private Map<String, String> mDescriptions = Collections.emptyMap();
    private String mThumbnailUrl;
    private String mContentsFitStrategy;
    private boolean mPlaceholder;
    private boolean mExcludeFromPaging;
    private SharingProperties mSharing;
    private Map<String, String> mCustomData;

    public Content() {
    }

    private Content(final Parcel in) {
        mId = in.readString();
        mAlias = in.readString();
        mTargetUrl = in.readString();
        mTargetUti = in.readString();
        mPageIndex = in.readInt();
        mPageNumber = in.readInt();
        mPageLabel = in.readString();
        mPreviewContent = in.readByte() != 0;
        mSections = ParcelMaps.readMap(in);
        mTitles = ParcelMaps.readMap(in);
        mDescriptions = ParcelMaps.readMap(in);
        mThumbnailUrl = in.readString();
        mContentsFitStrategy = in.readString();
        mPlaceholder = in.readByte() != 0;
        mExcludeFromPaging = in.readByte() != 0;
        mSharing = in.readParcelable(SharingProperties.class.getClassLoader());
        mCustomData = in.readByte() != 0 ? ParcelMaps.readMap(in) : null;
    }

    public String getId() { return mId; }
    public void setId(final String id) { mId = id; }
    public String getAlias() { return mAlias; }
    public void setAlias(final String alias) { mAlias = alias; }
    public String getTargetUrl() { return mTargetUrl; }
    public void setTargetUrl(final String targetUrl) { mTargetUrl = targetUrl; }
    public String getTargetUti() { return mTargetUti; }
    public void setTargetUti(final String targetUti) { mTargetUti = targetUti; }
    public int getPageIndex() { return mPageIndex; }
    public void setPageIndex(final int pageIndex) { mPageIndex = pageIndex; }
    public int getPageNumber() { return mPageNumber; }
    public void setPageNumber(final int pageNumber) { mPageNumber = pageNumber; }
    public String getPageLabel() { return mPageLabel; }
    public void setPageLabel(final String pageLabel) { mPageLabel = pageLabel; }
    public boolean isPreviewContent() { return mPreviewContent; }
    public void setIsPreviewContent(final boolean previewContent) { mPreviewContent = previewContent; }
    public Map<String, String> getSections() { return mSections; }
    public void setSections(final Map<String, String> sections) { mSections = sections; }
    public Map<String, String> getTitles() { return mTitles; }
    public void setTitles(final Map<String, String> titles) { mTitles = titles; }
    public Map<String, String> getDescriptions() { return mDescriptions; }
    public void setDescriptions(final Map<String, String> descriptions) { mDescriptions = descriptions; }
    public String getThumbnailUrl() { return mThumbnailUrl; }
    public void setThumbnailUrl(final String thumbnailUrl) { mThumbnailUrl = thumbnailUrl; }
    public String getContentsFitStrategy() { return mContentsFitStrategy; }
    public void setContentsFitStrategy(final String contentsFitStrategy) { mContentsFitStrategy = contentsFitStrategy; }
    public boolean isPlaceholder() { return mPlaceholder; }
    public void setPlaceholder(final boolean placeholder) { mPlaceholder = placeholder; }
    public boolean isExcludeFromPaging() { return mExcludeFromPaging; }
    public void setExcludeFromPaging(final boolean excludeFromPaging) { mExcludeFromPaging = excludeFromPaging; }
    public SharingProperties getSharing() { return mSharing; }
    public void setSharing(final SharingProperties sharing) { mSharing = sharing; }
    public Map<String, String> getCustomData() { return mCustomData; }
    public void setCustomData(final Map<String, String> customData) { mCustomData = customData; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Content that = (Content) o;
        return mPageIndex == that.mPageIndex && mPageNumber == that.mPageNumber && Objects.equals(mId, that.mId)
                && Objects.equals(mAlias, that.mAlias) && Objects.equals(mTargetUrl, that.mTargetUrl)
                && Objects.equals(mTitles, that.mTitles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mAlias, mTargetUrl, mPageIndex);
    }

    @Override
    public String toString() {
        return "Content{id=" + mId + ", alias=" + mAlias + ", pageIndex=" + mPageIndex + ", targetUrl=" + mTargetUrl + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mId);
        dest.writeString(mAlias);
        dest.writeString(mTargetUrl);
        dest.writeString(mTargetUti);
        dest.writeInt(mPageIndex);
        dest.writeInt(mPageNumber);
        dest.writeString(mPageLabel);
        dest.writeByte(mPreviewContent ? (byte) 1 : (byte) 0);
        ParcelMaps.writeMap(dest, mSections);
        ParcelMaps.writeMap(dest, mTitles);
        ParcelMaps.writeMap(dest, mDescriptions);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mContentsFitStrategy);
        dest.writeByte(mPlaceholder ? (byte) 1 : (byte) 0);
        dest.writeByte(mExcludeFromPaging ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mSharing, flags);
        dest.writeByte(mCustomData != null ? (byte) 1 : (byte) 0);
        if (mCustomData != null) {
            ParcelMaps.writeMap(dest, mCustomData);
        }
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(final Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(final int size) {
            return new Content[size];
        }
    };
}
