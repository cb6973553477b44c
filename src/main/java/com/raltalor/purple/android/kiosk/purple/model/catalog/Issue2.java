/*
 * A Publication linked to an Issue through issueId and the publication reference. The no-argument
 * constructor gives it a random UUID, while the ContentValues constructor takes id and issue_id
 * from the row. fillValues writes those same keys after the superclass columns. URL and display
 * name are both derived from the linked Issue, so setPublication must run before either is
 * requested.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.UrlHelper;

import java.util.UUID;

public class Issue2 extends Publication {

    private String id;

    private String issueId;

    private Issue publication;

    public Issue2() {
        id = UUID.randomUUID().toString();
    }

    public Issue2(ContentValues contentValues) {
        super(contentValues);
        id = contentValues.getAsString("id");
        issueId = contentValues.getAsString("issue_id");
    }

    @Override
    public void fillValues(final ContentValues contentValues) {
        super.fillValues(contentValues);
        contentValues.put("id", id);
        contentValues.put("issue_id", issueId);
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(final String issueId) {
        this.issueId = issueId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUrl() {
        // Joins the linked Issue's publication id with this id through UrlHelper.combine; a null
        // publication throws a NullPointerException here.
        return UrlHelper.combine(publication.getPublicationId(), id);
    }

    @Override
    public String getDisplayName2() {
        return getPublication().getDisplayName2();
    }

    public Issue getPublication() {
        return publication;
    }

    public void setPublication(final Issue publication) {
        this.publication = publication;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Superclass fields must match first; the linked Issue reference is not part of equality
        // or hashing.
        if (!super.equals(o)) {
            return false;
        }

        Issue2 issue = (Issue2) o;

        if (id != null ? !id.equals(issue.id) : issue.id != null) {
            return false;
        }
        return issueId != null ? issueId.equals(issue.issueId) : issue.issueId == null;
    }
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (issueId != null ? issueId.hashCode() : 0);
        return result;
    }
}
