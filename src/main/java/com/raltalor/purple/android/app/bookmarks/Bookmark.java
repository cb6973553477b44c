package com.raltalor.purple.android.app.bookmarks;

import android.os.Parcelable;

/**
 * A bookmark on one page of a content (issue): where it points, how it is shown in the bookmark list and the
 * presenter state needed to reopen the content at that place.
 */
public interface Bookmark extends Parcelable {

    public Long getId();

    public void setId(Long id);

    public String getContentId();

    public void setContentId(String contentId);

    public String getContentName();

    public void setContentName(String contentName);

    public String getSection();

    public void setSection(String section);

    public String getTitle();

    public void setTitle(String title);

    public int getPageNumber();

    public void setPageNumber(int pageNumber);

    public String getPageLabel();

    public void setPageLabel(String pageLabel);

    public String getNote();

    public void setNote(String note);

    public String getThumbnailPath();

    public void setThumbnailPath(String thumbnailPath);

    public String getPresenter();

    public void setPresenter(String presenter);

    public byte[] getState();

    public void setState(byte[] state);

    public Long getCreated();

    public void setCreated(Long created);

    public boolean isLegacy();

    public void setLegacy(boolean legacy);

    public String getPageId();

    public void setPageId(String pageId);

    public String getPageAlias();

    public void setPageAlias(String pageAlias);

    public boolean isSharingEnabled();

    public void setSharingEnabled(boolean sharingEnabled);

    public String getSharingText();

    public void setSharingText(String sharingText);

    public String getSharingUrl();

    public void setSharingUrl(String sharingUrl);
}
