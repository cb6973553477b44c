/*
 * A subscription Product tied to a publication, persisted to a ContentValues row and serialised to
 * JSON. The ContentValues constructor and fillValues share the same column keys: the period is
 * converted through SubscriptionPeriod, and the flags are stored as 1 or 0. The properties list
 * and the publication reference live only in memory. toJson combines the persisted fields, the
 * inherited price fields and each property's name/value JSON, and equality and hashing add the
 * persisted fields to the Product check.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesUtils;
import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription extends Product {

    private String id;

    private SubscriptionPeriod period;

    /**
     * The boxed flags and sortIndex start at false and 0, so the unboxing getters and fillValues
     * work on a new object.
     */
    private Boolean unlocksAllContent = false;

    private Boolean hidden = false;

    private Integer sortIndex = 0;

    private List<Property2> properties = new ArrayList<>();

    private String publicationId;

    private Publication2 publication;

    public Subscription() {
        id = UUID.randomUUID().toString();
    }

    public Subscription(ContentValues contentValues) {
        super(contentValues);
        id = contentValues.getAsString("id");
        // A missing period column passes null to fromValue.
        period = SubscriptionPeriod.fromValue(contentValues.getAsString("period"));
        // The flag column is named unlocks_all_content_during_period while the field is
        // unlocksAllContent; missing columns fall back to false or 0.
        unlocksAllContent = ContentValuesUtils.getBoolean(contentValues, "unlocks_all_content_during_period", false);
        hidden = ContentValuesUtils.getBoolean(contentValues, "hidden", false);
        sortIndex = ContentValuesUtils.getInteger(contentValues, "sort_index", 0);
        publicationId = contentValues.getAsString("publication_id");
    }

    @Override
    public void fillValues(final ContentValues contentValues) {
        super.fillValues(contentValues);
        contentValues.put("id", id);
        // period.getPeriod() is called without a null check, so the period must be set before the
        // row is written; the flags must be non-null to unbox.
        contentValues.put("period", period.getPeriod());
        contentValues.put("unlocks_all_content_during_period", unlocksAllContent ? 1 : 0);
        contentValues.put("hidden", hidden ? 1 : 0);
        contentValues.put("sort_index", sortIndex);
        contentValues.put("publication_id", publicationId);
    }

    /**
     * Prices come from the Product fields, which are not persisted, so on a subscription just
     * loaded from a row they are still null when passed to JsonUtils.
     */
    public JSONObject toJson() {
        try {
            final JSONObject jsonObject = new JSONObject();
            JsonUtils.put(jsonObject, "name", displayName);
            JsonUtils.put(jsonObject, "productId", productId);
            // Duration is the period's own text, so period must be non-null here too.
            JsonUtils.put(jsonObject, "duration", period.getPeriod());
            // hidden, unlocksAllContentDuringPeriod and index go in through jsonObject.put
            // directly, as boolean and number values.
            jsonObject.put("hidden", hidden);
            jsonObject.put("unlocksAllContentDuringPeriod", unlocksAllContent);
            jsonObject.put("index", sortIndex);
            JsonUtils.put(jsonObject, "formattedPrice", formattedPrice);
            JsonUtils.put(jsonObject, "price", price);
            JsonUtils.put(jsonObject, "currency", currency);
            final JSONArray propertiesArray = new JSONArray();
            for (int i = 0, l = properties.size(); i < l; i++) {
                propertiesArray.put(properties.get(i).toJson());
            }
            jsonObject.put("properties", propertiesArray);
            return jsonObject;
        } catch (JSONException e) {
            throw new RuntimeException("Error converting subscription to json", e);
        }
    }

    public SubscriptionPeriod getPeriod() {
        return period;
    }

    public void setPeriod(final SubscriptionPeriod period) {
        this.period = period;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public boolean isUnlocksAllContent() {
        return unlocksAllContent;
    }

    public void setUnlocksAllContent(final boolean unlocksAllContent) {
        this.unlocksAllContent = unlocksAllContent;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(final int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public List<Property2> getProperties() {
        // Returns a read-only view: callers cannot add or remove through it, but a later change to
        // the underlying list shows through.
        return Collections.unmodifiableList(properties);
    }

    public void setProperties(final List<Property2> properties) {
        this.properties = properties;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public Publication2 getPublication() {
        return publication;
    }

    public void setPublication(Publication2 publication) {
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
        if (!super.equals(o)) {
            return false;
        }

        Subscription that = (Subscription) o;

        // Id is compared without a null check, so this object needs a non-null id.
        if (!id.equals(that.id)) {
            return false;
        }
        // Period is compared by reference; the properties list and the publication reference are
        // left out of equality.
        if (period != that.period) {
            return false;
        }
        if (unlocksAllContent != null ? !unlocksAllContent.equals(that.unlocksAllContent) : that.unlocksAllContent != null) {
            return false;
        }
        if (hidden != null ? !hidden.equals(that.hidden) : that.hidden != null) {
            return false;
        }
        if (sortIndex != null ? !sortIndex.equals(that.sortIndex) : that.sortIndex != null) {
            return false;
        }
        return publicationId != null ? publicationId.equals(that.publicationId) : that.publicationId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals in the same order, with null counted as 0.
        result = 31 * result + id.hashCode();
        result = 31 * result + (period != null ? period.hashCode() : 0);
        result = 31 * result + (unlocksAllContent != null ? unlocksAllContent.hashCode() : 0);
        result = 31 * result + (hidden != null ? hidden.hashCode() : 0);
        result = 31 * result + (sortIndex != null ? sortIndex.hashCode() : 0);
        result = 31 * result + (publicationId != null ? publicationId.hashCode() : 0);
        return result;
    }

}
