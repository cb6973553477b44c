package com.raltalor.purple.android.app.purple.bookmarks;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalor.purple.android.app.bookmarks.Bookmark;

/**
 * One row of the Room table {@code bookmarks} in {@code bookmarks.db} (see {@link BookmarkDatabase_Impl} for the
 * columns); the {@link Bookmark} the app passes around and hands to the reader in intents.
 */
public class BookmarkEntity implements Bookmark {

    public static final Parcelable.Creator<BookmarkEntity> CREATOR = new Parcelable.Creator<BookmarkEntity>() {
        @Override
        public BookmarkEntity createFromParcel(Parcel in) {
            return new BookmarkEntity(in);
        }

        @Override
        public BookmarkEntity[] newArray(int size) {
            return new BookmarkEntity[size];
        }
    };
    private Long id;
    private String contentId;
    private String contentName;
    private String section;
    private String title;
    private int pageNumber;
    private String pageLabel;
    private String note;
    private String thumbnailPath;
    private String presenter;
    private byte[] state;
    private Long created;
    private boolean legacy;
    private String pageId;
    private String pageAlias;
    private boolean sharingEnabled;
    private String sharingText;
    private String sharingUrl;

    public BookmarkEntity() {
    }

    protected BookmarkEntity(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        contentId = in.readString();
        contentName = in.readString();
        section = in.readString();
        title = in.readString();
        pageNumber = in.readInt();
        pageLabel = in.readString();
        note = in.readString();
        thumbnailPath = in.readString();
        presenter = in.readString();
        state = in.createByteArray();
        created = (Long) in.readValue(Long.class.getClassLoader());
        legacy = in.readInt() != 0;
        pageId = in.readString();
        pageAlias = in.readString();
        sharingEnabled = in.readInt() != 0;
        sharingText = in.readString();
        sharingUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(contentId);
        dest.writeString(contentName);
        dest.writeString(section);
        dest.writeString(title);
        dest.writeInt(pageNumber);
        dest.writeString(pageLabel);
        dest.writeString(note);
        dest.writeString(thumbnailPath);
        dest.writeString(presenter);
        dest.writeByteArray(state);
        dest.writeValue(created);
        dest.writeInt(legacy ? 1 : 0);
        dest.writeString(pageId);
        dest.writeString(pageAlias);
        dest.writeInt(sharingEnabled ? 1 : 0);
        dest.writeString(sharingText);
        dest.writeString(sharingUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String getContentName() {
        return contentName;
    }

    @Override
    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public void setSection(String section) {
        this.section = section;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public String getPageLabel() {
        return pageLabel;
    }

    @Override
    public void setPageLabel(String pageLabel) {
        this.pageLabel = pageLabel;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(String presenter) {
        this.presenter = presenter;
    }

    @Override
    public byte[] getState() {
        return state;
    }

    @Override
    public void setState(byte[] state) {
        this.state = state;
    }

    @Override
    public Long getCreated() {
        return created;
    }

    @Override
    public void setCreated(Long created) {
        this.created = created;
    }

    @Override
    public boolean isLegacy() {
        return legacy;
    }

    @Override
    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String getPageAlias() {
        return pageAlias;
    }

    @Override
    public void setPageAlias(String pageAlias) {
        this.pageAlias = pageAlias;
    }

    @Override
    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    @Override
    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    @Override
    public String getSharingText() {
        return sharingText;
    }

    @Override
    public void setSharingText(String sharingText) {
        this.sharingText = sharingText;
    }

    @Override
    public String getSharingUrl() {
        return sharingUrl;
    }

    @Override
    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    @Override
    public String toString() {
        return "BookmarkEntity{id=" + id + ", contentId='" + contentId + "', page=" + pageNumber + "}";
    }
}
