package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

/**
 * What the issue pager shows of one opened issue: the issue and its loaded bundle, and which of the reader's
 * functions are on for it (bookmarks, sharing, table of contents), from the app's presenter settings and the issue's
 * own flags. A locked issue is a preview.
 */
public class IssuePagerConfiguration {

    private final String issueId;
    private final String contentId;
    private final String contentName;
    private final ContentBundle contentBundle;
    private final boolean bookmarkEnabled;
    private final boolean bookmarkAvailable;
    private final boolean shareEnabled;
    private final boolean contentShareIconEnabled;
    private final boolean multiplePageShareEnabled;
    private final boolean tocEnabled;
    private final boolean tocButtonDisabled;
    private final TocStyle tocStyle;
    private final boolean tocPageLabelsEnabled;
    private final boolean locked;
    private final boolean sharingEnabledForAllPages;

    public IssuePagerConfiguration(final String issueId, final String contentId, final String contentName, final ContentBundle contentBundle,
                                   final boolean bookmarkEnabled, final boolean bookmarkAvailable, final boolean shareEnabled,
                                   final boolean contentShareIconEnabled, final boolean multiplePageShareEnabled, final boolean tocEnabled,
                                   final boolean tocButtonDisabled, final TocStyle tocStyle, final boolean tocPageLabelsEnabled,
                                   final boolean locked, final boolean sharingEnabledForAllPages) {
        this.issueId = issueId;
        this.contentId = contentId;
        this.contentName = contentName;
        this.contentBundle = contentBundle;
        this.bookmarkEnabled = bookmarkEnabled;
        this.bookmarkAvailable = bookmarkAvailable;
        this.shareEnabled = shareEnabled;
        this.contentShareIconEnabled = contentShareIconEnabled;
        this.multiplePageShareEnabled = multiplePageShareEnabled;
        this.tocEnabled = tocEnabled;
        this.tocButtonDisabled = tocButtonDisabled;
        this.tocStyle = tocStyle;
        this.tocPageLabelsEnabled = tocPageLabelsEnabled;
        this.locked = locked;
        this.sharingEnabledForAllPages = sharingEnabledForAllPages;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public ContentBundle getContentBundle() {
        return contentBundle;
    }

    /** Bookmarks are on in the app. */
    public boolean isBookmarkEnabled() {
        return bookmarkEnabled;
    }

    /** The bookmark icon shows in the pager's toolbar. */
    public boolean isBookmarkAvailable() {
        return bookmarkAvailable;
    }

    /** Pages and the issue can be shared. */
    public boolean isShareEnabled() {
        return shareEnabled;
    }

    /** The share icon shows (the app's setting, unless the issue turns it off). */
    public boolean isContentShareIconEnabled() {
        return contentShareIconEnabled;
    }

    /** Several pages can be shared at once. */
    public boolean isMultiplePageShareEnabled() {
        return multiplePageShareEnabled;
    }

    /** The table of contents can be opened (the app's setting, unless the publication hides its button). */
    public boolean isTocEnabled() {
        return tocEnabled && !tocButtonDisabled;
    }

    public TocStyle getTocStyle() {
        return tocStyle;
    }

    public boolean isTocPageLabelsEnabled() {
        return tocPageLabelsEnabled;
    }

    /** The issue is a preview: not bought, only some pages. */
    public boolean isLocked() {
        return locked;
    }

    /** The issue forces sharing on for every page, whatever the page says. */
    public boolean isSharingEnabledForAllPages() {
        return sharingEnabledForAllPages;
    }
}
