/*
 * Abstract base for a downloadable item that maps to and from a ContentValues row. The
 * ContentValues constructor reads six columns after the Entity part, and fillValues writes the
 * same six keys back after super.fillValues, so a round trip keeps them. The owner and issue
 * references are set separately and are not written to the row. Subclasses supply getId, and
 * equality and hashing use only the six column fields.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesUtils;

public abstract class Download extends Entity {

    protected Issue owner;

    protected Issue2 issue;

    /**
     * Defaults to 0, as contentLength does, so the unboxing getters do not fail on a freshly built
     * object.
     */
    protected Integer version = 0;

    protected String url;

    protected Long contentLength = 0L;

    protected String issueId;

    protected String previewIssueId;

    protected String promoContentId;

    protected Download() {
    }

    /**
     * A missing string column comes back as null from getAsString; the numeric columns use the
     * defaults passed to ContentValuesUtils, 0 and 0L.
     */
    protected Download(final ContentValues contentValues) {
        super(contentValues);
        version = ContentValuesUtils.getInteger(contentValues, "version", 0);
        url = contentValues.getAsString("url");
        contentLength = ContentValuesUtils.getLong(contentValues, "content_length", 0L);
        issueId = contentValues.getAsString("issue_id");
        previewIssueId = contentValues.getAsString("preview_issue_id");
        promoContentId = contentValues.getAsString("promo_content_id");
    }

    @Override
    public void fillValues(final ContentValues contentValues) {
        // The superclass writes its columns first; the keys here must match the ones read in the
        // ContentValues constructor.
        super.fillValues(contentValues);
        contentValues.put("version", version);
        contentValues.put("url", url);
        contentValues.put("content_length", contentLength);
        contentValues.put("issue_id", issueId);
        contentValues.put("preview_issue_id", previewIssueId);
        contentValues.put("promo_content_id", promoContentId);
    }

    public abstract String getId();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setIssueId(final String issueId) {
        this.issueId = issueId;
    }

    public void setPreviewIssueId(final String previewIssueId) {
        this.previewIssueId = previewIssueId;
    }

    public void setPromoContentId(final String promoContentId) {
        this.promoContentId = promoContentId;
    }

    public void setOwner(Issue owner) {
        this.owner = owner;
    }

    public void setIssue(Issue2 issue) {
        this.issue = issue;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so two different Download subclasses never compare
        // equal, even with identical columns.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Download download = (Download) o;

        // Owner, issue and Entity state are left out because super.equals is not called; two
        // objects with the same six columns are equal.
        if (version != null ? !version.equals(download.version) : download.version != null) {
            return false;
        }
        if (url != null ? !url.equals(download.url) : download.url != null) {
            return false;
        }
        if (contentLength != null ? !contentLength.equals(download.contentLength) : download.contentLength != null) {
            return false;
        }
        if (issueId != null ? !issueId.equals(download.issueId) : download.issueId != null) {
            return false;
        }
        if (previewIssueId != null ? !previewIssueId.equals(download.previewIssueId) : download.previewIssueId != null) {
            return false;
        }
        return promoContentId != null ? promoContentId.equals(download.promoContentId) : download.promoContentId == null;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the same six fields in the same order, null counted as 0, combined with
        // the factor 31.
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (contentLength != null ? contentLength.hashCode() : 0);
        result = 31 * result + (issueId != null ? issueId.hashCode() : 0);
        result = 31 * result + (previewIssueId != null ? previewIssueId.hashCode() : 0);
        result = 31 * result + (promoContentId != null ? promoContentId.hashCode() : 0);
        return result;
    }
}
