/*
 * A publication record that is persisted to a ContentValues row, serialised to JSON and sorted by
 * its sort index. Scalar fields round-trip through the ContentValues constructor and fillValues,
 * with booleans stored as 1 or 0. Settings, categories, subscriptions and properties are held only
 * in memory and start as empty objects. toJson reads the properties and the inherited thumbnails
 * to build its output, and compareTo delegates to compareSortIndex. Equality and hashing cover the
 * persisted scalars plus superclass state, not the child lists.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesUtils;
import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Publication2 extends Localized implements Comparable {

    private String id;

    /**
     * The boxed numbers and flags default to 0 or false, so the unboxing getters, fillValues and
     * compareSortIndex work on a new object.
     */
    private Integer sortIndex = 0;

    private String currentIssueId;

    private Integer version = 0;

    private Boolean printSubscriptionEnabled = false;

    private Boolean freeConsumable = false;

    private Integer freeConsumptionDays = 0;

    private TocSettings settings = new TocSettings();

    private List<Issue> categories = new ArrayList<>();

    private List<Subscription> subscriptions = new ArrayList<>();

    private List<Property2> properties = new ArrayList<>();

    public Publication2() {
        // A new publication gets a random UUID; the ContentValues constructor takes the id from
        // the row instead.
        id = UUID.randomUUID().toString();
    }

    public Publication2(ContentValues contentValues) {
        super(contentValues);
        id = contentValues.getAsString("id");
        // Missing numeric or flag columns take the defaults passed in, 0 and false;
        // current_issue_id stays null if absent.
        sortIndex = ContentValuesUtils.getInteger(contentValues, "sort_index", 0);
        version = ContentValuesUtils.getInteger(contentValues, "version", 0);
        currentIssueId = contentValues.getAsString("current_issue_id");
        printSubscriptionEnabled = ContentValuesUtils.getBoolean(contentValues, "print_subscription_enabled", false);
        freeConsumable = ContentValuesUtils.getBoolean(contentValues, "free_consumable", false);
        freeConsumptionDays = ContentValuesUtils.getInteger(contentValues, "free_consumption_days", 0);
    }

    @Override
    public void fillValues(final ContentValues contentValues) {
        super.fillValues(contentValues);
        contentValues.put("id", id);
        contentValues.put("sort_index", sortIndex);
        contentValues.put("version", version);
        contentValues.put("current_issue_id", currentIssueId);
        // The ternaries unbox the flags, so they must be non-null; true is stored as 1 and false
        // as 0.
        contentValues.put("print_subscription_enabled", printSubscriptionEnabled ? 1 : 0);
        contentValues.put("free_consumable", freeConsumable ? 1 : 0);
        contentValues.put("free_consumption_days", freeConsumptionDays);
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(final Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getCurrentIssueId() {
        return currentIssueId;
    }

    public void setCurrentIssueId(final String currentIssueId) {
        this.currentIssueId = currentIssueId;
    }

    public void setVersion(final Integer version) {
        this.version = version;
    }

    public boolean isPrintSubscriptionEnabled() {
        return printSubscriptionEnabled;
    }

    public void setPrintSubscriptionEnabled(final boolean printSubscriptionEnabled) {
        this.printSubscriptionEnabled = printSubscriptionEnabled;
    }

    public boolean isFreeConsumable() {
        return freeConsumable;
    }

    public void setFreeConsumable(final boolean freeConsumable) {
        this.freeConsumable = freeConsumable;
    }

    public void setFreeConsumptionDays(final Integer freeConsumptionDays) {
        this.freeConsumptionDays = freeConsumptionDays;
    }

    public TocSettings getSettings() {
        return settings;
    }

    public void setSettings(final TocSettings settings) {
        this.settings = settings;
    }

    public List<Issue> getCategories() {
        return categories;
    }

    public void setCategories(final List<Issue> categories) {
        this.categories = categories;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(final List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Property2> getProperties() {
        return properties;
    }

    public void setProperties(final List<Property2> properties) {
        this.properties = properties;
    }

    /**
     * Name and value are matched case-insensitively, so key "Channel" and value "TRUE" match a
     * property channel=true. A property with a null name or value never matches, key and value
     * must be non-null, and a null list gives false.
     */
    public boolean hasProperty(final String key, final String value) {
        if (properties != null) {
            for (Property2 property : properties) {
                if (key.equalsIgnoreCase(property.getName()) && value.equalsIgnoreCase(property.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public JSONObject toJson() {
        try {
            final JSONObject jsonObject = new JSONObject();
            JsonUtils.put(jsonObject, "publicationId", id);
            JsonUtils.put(jsonObject, "displayName", displayName);
            JsonUtils.put(jsonObject, "displayDescription", displayDescription);
            jsonObject.put("index", sortIndex);
            // The type is CHANNEL only when hasProperty finds channel=true; every other
            // publication reports KIOSK.
            JsonUtils.put(jsonObject, "type", hasProperty("channel", "true") ? "CHANNEL" : "KIOSK");
            final JSONArray propertiesArray = new JSONArray();
            // Unlike hasProperty, this loop needs a non-null properties list; each property
            // contributes only its name and value.
            for (int i = 0, l = properties.size(); i < l; i++) {
                propertiesArray.put(properties.get(i).toJson());
            }
            jsonObject.put("properties", propertiesArray);
            final JSONObject thumbnailsObject = new JSONObject();
            // Each thumbnail becomes a key for its kind mapped to its URL; a later entry of the
            // same kind replaces an earlier one.
            for (int i = 0, l = thumbnails.size(); i < l; i++) {
                final ResourceEntry thumbnail = thumbnails.get(i);
                thumbnailsObject.put(thumbnail.getKind(), thumbnail.getUrl());
            }
            // Written after the loop, so thumbnailUrl wins over any thumbnail whose kind is
            // "default".
            thumbnailsObject.put("default", thumbnailUrl);
            jsonObject.put("thumbnails", thumbnailsObject);
            return jsonObject;
        } catch (JSONException e) {
            throw new RuntimeException("Error converting publication to json", e);
        }
    }

    @Override
    public int compareTo(final Object publication) {
        // The raw Comparable takes Object; passing anything other than a Publication2 fails with a
        // ClassCastException.
        return compareSortIndex((Publication2) publication);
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

        Publication2 that = (Publication2) o;

        if (!id.equals(that.id)) {
            return false;
        }
        // Child lists and settings are not compared, so two publications with the same columns but
        // different subscriptions are equal.
        if (sortIndex != null ? !sortIndex.equals(that.sortIndex) : that.sortIndex != null) {
            return false;
        }
        if (version != null ? !version.equals(that.version) : that.version != null) {
            return false;
        }
        if (currentIssueId != null ? !currentIssueId.equals(that.currentIssueId) : that.currentIssueId != null) {
            return false;
        }
        if (printSubscriptionEnabled != null ? !printSubscriptionEnabled.equals(that.printSubscriptionEnabled) : that.printSubscriptionEnabled != null) {
            return false;
        }
        if (freeConsumable != null ? !freeConsumable.equals(that.freeConsumable) : that.freeConsumable != null) {
            return false;
        }
        return freeConsumptionDays != null ? freeConsumptionDays.equals(that.freeConsumptionDays) : that.freeConsumptionDays == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + (sortIndex != null ? sortIndex.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (currentIssueId != null ? currentIssueId.hashCode() : 0);
        result = 31 * result + (printSubscriptionEnabled != null ? printSubscriptionEnabled.hashCode() : 0);
        result = 31 * result + (freeConsumable != null ? freeConsumable.hashCode() : 0);
        result = 31 * result + (freeConsumptionDays != null ? freeConsumptionDays.hashCode() : 0);
        return result;
    }

    public int compareSortIndex(final Publication2 publication) {
        // Both sides are unboxed to int, so neither sort index may be null. For example, 3 against
        // 5 gives -1, 5 against 3 gives 1, and equal values give 0; comparing directly avoids the
        // overflow a subtraction could cause.
        final int leftSortIndex = sortIndex;
        final int rightSortIndex = publication.getSortIndex();
        if (leftSortIndex == rightSortIndex) {
            return 0;
        }
        return leftSortIndex > rightSortIndex ? 1 : -1;
    }

}
