/*
 * Represents a single issue of a publication. It adds its own ids, paid and locked flags, sharing
 * flags, tags and categories to the inherited publication data. It round-trips through
 * ContentValues, storing booleans as 1 or 0 and the tag and category sets as strings produced by
 * StringSetConverter, and toJson exports it as JSON. Sorting puts issues from editions with lower
 * sort indexes first and otherwise defers to the publication order of date, sort index and name.
 * Preview issue, properties and edition are held only in memory: they are neither persisted nor
 * part of equality.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesUtils;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;
import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.StringSetConverter;

public class Issue extends Publication {
    protected String id;

    protected String externalId;

    protected String publicationId;

    /**
     * Boxed flag defaulting to false. It is written as 1 or 0 and unboxed by isPaid.
     */
    protected Boolean paid = false;

    protected Boolean locked = false;

    /**
     * Companion issue whose id, content length and page count are nested into the JSON under
     * "previewIssue".
     */
    protected Issue2 previewIssue;

    protected List<Property2> properties = new ArrayList<>();

    /**
     * Edition this issue belongs to. compareWith reads its sort index, so it must be set before
     * two issues are compared.
     */
    protected Publication2 edition;

    protected String alias;

    /**
     * Persisted under the column key "forceContentPageShareEnabled", unlike the snake_case keys
     * used for the other flags.
     */
    protected Boolean forceContentPageShareEnabled = false;

    protected Boolean contentShareIconDisabled = false;

    /**
     * Hash sets, so duplicates collapse and the order of tags and categories in the JSON output is
     * not defined.
     */
    protected Set<String> tags = new HashSet<>();
    protected Set<String> categories = new HashSet<>();


    /**
     * Same delegation as the inherited compareTo. An argument that is not a Publication fails the
     * cast with ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((Publication) another);
    }

    /**
     * A new issue gets a random UUID, so it has an id from the start.
     */
    public Issue() {
        this.id = UUID.randomUUID().toString();
    }

    public Issue(final ContentValues cv) {
        super(cv);

        id = cv.getAsString("id");
        externalId = cv.getAsString("external_id");
        paid = ContentValuesUtils.getBoolean(cv, "paid", false);
        locked = ContentValuesUtils.getBoolean(cv, "locked", false);
        publicationId = cv.getAsString("publication_id");
        alias = cv.getAsString("alias");
        forceContentPageShareEnabled = ContentValuesUtils.getBoolean(cv, "forceContentPageShareEnabled", false);
        contentShareIconDisabled = ContentValuesUtils.getBoolean(cv, "content_share_icon_disabled", false);
        // These columns hold serialized strings, and a fresh converter turns each back into a set.
        this.tags = new StringSetConverter().toStringSet(cv.getAsString("tags"));
        this.categories = new StringSetConverter().toStringSet(cv.getAsString("categories"));
    }

    /**
     * When both are issues, the edition sort indexes decide first in ascending order; for example,
     * indexes 1 and 3 give a negative result, so this issue sorts first. Equal indexes, or an
     * argument that is not an Issue, fall through to Publication's ordering by date, sort index
     * and name. A null argument returns 1, placing this issue after null.
     */
    @Override
    public int compareWith(final Publication another) {
        if (another == null) {
            return 1;
        } else if (another instanceof Issue) {
            final int publicationSortIndexDiff = edition.getSortIndex().compareTo(((Issue) another)
                    .getEdition().getSortIndex());
            if (publicationSortIndexDiff != 0) {
                return publicationSortIndexDiff;
            }
        }

        return super.compareWith(another);
    }

    @Override
    public void fillValues(final ContentValues values) {
        super.fillValues(values);

        values.put("id", id);
        values.put("external_id", externalId);
        values.put("paid", paid ? 1 : 0);
        values.put("locked", locked ? 1 : 0);
        values.put("publication_id", publicationId);
        values.put("alias", alias);
        values.put("forceContentPageShareEnabled", forceContentPageShareEnabled ? 1 : 0);
        values.put("content_share_icon_disabled",
                contentShareIconDisabled ? 1 : 0);
        values.put("tags", new StringSetConverter().fromStringSet(tags));
        values.put("categories", new StringSetConverter().fromStringSet(categories));

    }

    /**
     * Produces the issue's JSON form, with the publication date as epoch milliseconds and numeric
     * and boolean fields put directly. Any JSONException is rethrown unchecked, so callers need no
     * try block.
     */
    public JSONObject toJson() {
        try {
            final JSONObject object = new JSONObject();
            JsonUtils.put(object, "issueId", id);
            // An empty alias is turned into null first, so empty and missing aliases reach
            // JsonUtils.put the same way.
            JsonUtils.put(object, "alias", Strings.emptyToNull(alias));
            JsonUtils.put(object, "displayName", displayName);
            JsonUtils.put(object, "displayDescription", displayDescription);
            object.put("index", sortIndex);
            object.put("pubDate", publicationDate.getTime());
            object.put("contentLength", contentLength);
            object.put("numberOfPages", numberOfPages);
            object.put("comingSoon", comingSoon);
            // Stays null when there is no preview, and that null is what JsonUtils.put receives
            // for "previewIssue".
            JSONObject previewIssueJson = null;
            if (previewIssue != null) {
                previewIssueJson = new JSONObject();
                previewIssueJson.put("id", previewIssue.getId());
                previewIssueJson.put("contentLength", previewIssue.getContentLength());
                previewIssueJson.put("numberOfPages", previewIssue.getNumberOfPages());
            }
            JsonUtils.put(object, "previewIssue", previewIssueJson);
            JsonUtils.put(object, "productId", this.productId);
            JSONArray propertiesJson = new JSONArray();
            for (int i = 0, length = properties.size(); i < length; ++i) {
                propertiesJson.put(properties.get(i).toJson());
            }
            object.put("properties", propertiesJson);

            JSONObject thumbnailsJson = new JSONObject();
            for (int i = 0, length = thumbnails.size(); i < length; ++i) {
                ResourceEntry thumbnail = thumbnails.get(i);
                thumbnailsJson.put(thumbnail.getKind(), thumbnail.getUrl());
            }
            // Written after the loop, so it overwrites any thumbnail whose kind is "default".
            thumbnailsJson.put("default", thumbnailUrl);
            object.put("thumbnails", thumbnailsJson);

            JSONArray tagsJson = new JSONArray();
            for (String tag : tags) {
                tagsJson.put(tag);
            }
            object.put("tags", tagsJson);

            JSONArray categoriesJson = new JSONArray();
            for (String category : categories) {
                categoriesJson.put(category);
            }
            object.put("categories", categoriesJson);
            return object;
        } catch (JSONException e) {
            throw new RuntimeException("Error converting publication to json", e);
        }
    }

    /** The issue id (the Kotlin property {@code issueId}). */
    public String getIssueId() {
        return getId2();
    }

    /**
     * getIssueId, getId and getId2 all return this same id field.
     */
    public String getId2() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(final String externalId) {
        this.externalId = externalId;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    @Override
    public boolean isPaid() {
        return paid;
    }

    public void setPaid(final boolean paid) {
        this.paid = paid;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public Issue2 getPreviewIssue() {
        return previewIssue;
    }

    public void setPreviewIssue(final Issue2 previewIssue) {
        this.previewIssue = previewIssue;
    }

    public List<Property2> getProperties() {
        return properties;
    }

    public void setProperties(final List<Property2> properties) {
        this.properties = properties;
    }

    public Publication2 getEdition() {
        return edition;
    }

    public void setEdition(final Publication2 edition) {
        this.edition = edition;
    }

    @Override
    public String getId() {
        return getId2();
    }

    @Override
    public String getUrl() {
        // IdConverter builds the URL from both the publication id and the issue id, so both should
        // be set before calling.
        return IdConverter.toUrl(publicationId, id);
    }

    @Override
    public String getDisplayName2() {
        return displayName;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns the boxed value, so a null passed to the setter comes back as null here, whereas
     * isPaid and isLocked unbox.
     */
    public Boolean isForceContentPageShareEnabled() {
        return forceContentPageShareEnabled;
    }

    public void setForceContentPageShareEnabled(Boolean value) {
        forceContentPageShareEnabled = value;
    }

    public Boolean isContentShareIconDisabled() {
        return contentShareIconDisabled;
    }

    public void setContentShareIconDisabled(Boolean value) {
        contentShareIconDisabled = value;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }

    /**
     * Adds the issue's own ids, flags, alias, tags and categories to the inherited equality.
     * Properties, edition and preview issue are not compared, so issues differing only in those
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final Issue issue = (Issue) o;

        if (!id.equals(issue.id)) {
            return false;
        }
        if (externalId != null ? !externalId.equals(issue.externalId) : issue.externalId != null) {
            return false;
        }
        if (paid != null ? !paid.equals(issue.paid) : issue.paid != null) {
            return false;
        }
        if (locked != null ? !locked.equals(issue.locked) : issue.locked != null) {
            return false;
        }
        if (publicationId != null ? !publicationId.equals(issue.publicationId) : issue
                .publicationId != null) {
            return false;
        }
        if (alias != null ? !alias.equals(issue.alias) : issue.alias != null) {
            return false;
        }
        if (forceContentPageShareEnabled != null ? !forceContentPageShareEnabled.equals(issue.forceContentPageShareEnabled) : issue.forceContentPageShareEnabled != null) {
            return false;
        }
        if (contentShareIconDisabled != null ? !contentShareIconDisabled.equals(issue
                .contentShareIconDisabled) : issue.contentShareIconDisabled != null) {
            return false;
        }
        if (tags != null ? !tags.equals(issue.tags) : issue.tags != null) {
            return false;
        }
        return categories != null ? categories.equals(issue.categories) : issue.categories == null;
    }

    @Override
    public int hashCode() {
        // Mixes in the same fields as equals, starting from the superclass hash.
        int result = super.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + (externalId != null ? externalId.hashCode() : 0);
        result = 31 * result + (paid != null ? paid.hashCode() : 0);
        result = 31 * result + (locked != null ? locked.hashCode() : 0);
        result = 31 * result + (publicationId != null ? publicationId.hashCode() : 0);
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (forceContentPageShareEnabled != null ? forceContentPageShareEnabled.hashCode() : 0);
        result = 31 * result + (contentShareIconDisabled != null ? contentShareIconDisabled.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        return result;
    }
}
