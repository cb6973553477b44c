/*
 * A name/value property row that can belong to an issue, a publication, a subscription or a
 * category. Each owner is held twice: once as an id column, which is persisted and compared, and
 * once as an object reference, which callers set and which is neither written nor compared. The
 * ContentValues constructor and fillValues use the same seven keys, so a row round-trips
 * unchanged, while toJson exposes only name and value. Equality and hashing start from id, so id
 * must be non-null.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Property2 extends Entity {

    private String id;

    private String name;

    private String value;

    private String issueId;

    private String publicationId;

    private String subscriptionId;

    private String categoryId;

    private Issue owner;

    private Publication2 publication;

    private Subscription subscription;

    private Category container;

    public Property2() {
        // A fresh property gets a random UUID, so it has a non-null id before any owner id is set.
        id = UUID.randomUUID().toString();
    }

    public Property2(ContentValues contentValues) {
        super(contentValues);
        // Any column missing from the row comes back as null; a row without id leaves id null,
        // which equals and hashCode do not allow.
        id = contentValues.getAsString("id");
        name = contentValues.getAsString("name");
        value = contentValues.getAsString("value");
        issueId = contentValues.getAsString("issue_id");
        publicationId = contentValues.getAsString("publication_id");
        subscriptionId = contentValues.getAsString("subscription_id");
        categoryId = contentValues.getAsString("category_id");
    }

    @Override
    public void fillValues(final ContentValues contentValues) {
        // The keys written here must stay in step with the ones read by the ContentValues
        // constructor.
        super.fillValues(contentValues);
        contentValues.put("id", id);
        contentValues.put("name", name);
        contentValues.put("value", value);
        contentValues.put("issue_id", issueId);
        contentValues.put("publication_id", publicationId);
        contentValues.put("subscription_id", subscriptionId);
        contentValues.put("category_id", categoryId);
    }

    /**
     * Id and owner columns are left out, so two properties with equal name and value produce the
     * same JSON.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "name", name);
        JsonUtils.put(jsonObject, "value", value);
        return jsonObject;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setIssueId(final String issueId) {
        this.issueId = issueId;
    }

    public void setPublicationId(final String publicationId) {
        this.publicationId = publicationId;
    }

    public void setSubscriptionId(final String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setOwner(Issue owner) {
        this.owner = owner;
    }

    public void setPublication(Publication2 publication) {
        this.publication = publication;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void setContainer(Category container) {
        this.container = container;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Property2 property2 = (Property2) o;

        // Id is compared without a null check, so this object needs a non-null id; a null id on
        // the other object simply gives false.
        if (!id.equals(property2.id)) {
            return false;
        }
        // Owner object references are not compared; only the four id columns take part.
        if (name != null ? !name.equals(property2.name) : property2.name != null) {
            return false;
        }
        if (value != null ? !value.equals(property2.value) : property2.value != null) {
            return false;
        }
        if (issueId != null ? !issueId.equals(property2.issueId) : property2.issueId != null) {
            return false;
        }
        if (publicationId != null ? !publicationId.equals(property2.publicationId) : property2.publicationId != null) {
            return false;
        }
        if (subscriptionId != null ? !subscriptionId.equals(property2.subscriptionId) : property2.subscriptionId != null) {
            return false;
        }
        return categoryId != null ? categoryId.equals(property2.categoryId) : property2.categoryId == null;
    }

    @Override
    public int hashCode() {
        // Starts from id without a null guard, matching equals, then folds in the six nullable
        // fields with the factor 31 and 0 for null.
        int result = id.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (issueId != null ? issueId.hashCode() : 0);
        result = 31 * result + (publicationId != null ? publicationId.hashCode() : 0);
        result = 31 * result + (subscriptionId != null ? subscriptionId.hashCode() : 0);
        result = 31 * result + (categoryId != null ? categoryId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Each field is printed with %s, so null fields appear as the text null; the labels are
        // fixed text and differ from the field names.
        return String.format(
                "Property{" +
                        "mId='%s'" + ", " +
                        "mName='%s'" + ", " +
                        "mValue='%s'" + ", " +
                        "mIssueId='%s'" + ", " +
                        "mPublicationId='%s'" + ", " +
                        "mSubscriptionId='%s'" + ", " +
                        "mCategoryId='%s'" +
                "}", id , name , value , issueId , publicationId , subscriptionId , categoryId);
    }
}
