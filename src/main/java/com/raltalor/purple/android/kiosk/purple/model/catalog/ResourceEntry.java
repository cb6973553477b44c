package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import java.util.UUID;

/**
 * A thumbnail of an issue or a publication: an image URL of a kind (row of {@code thumbnails}).
 */
public class ResourceEntry {

    private String id;
    private String kind;
    private String url;
    private String issueId;
    private String publicationId;

    public ResourceEntry() {
        id = UUID.randomUUID().toString();
    }

    public ResourceEntry(final ContentValues cv) {
        id = cv.getAsString("id");
        kind = cv.getAsString("kind");
        url = cv.getAsString("url");
        issueId = cv.getAsString("issue_id");
        publicationId = cv.getAsString("publication_id");
    }

    public void fillContentValues(final ContentValues values) {
        values.clear();
        values.put("id", id);
        values.put("kind", kind);
        values.put("url", url);
        values.put("issue_id", issueId);
        values.put("publication_id", publicationId);
    }

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /** Sets the issue that shows this thumbnail. */
    public void setPublisher(final String issueId) {
        this.issueId = issueId;
    }

    public void setPublicationId(final String publicationId) {
        this.publicationId = publicationId;
    }
}
