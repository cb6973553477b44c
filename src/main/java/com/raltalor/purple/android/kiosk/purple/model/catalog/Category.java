/*
 * Represents a node in a category tree that can be saved as a database row and exported as nested
 * JSON. Only id, name, thumbnail URL and parent id travel through ContentValues. Subcategories and
 * properties live only in memory, so a category rebuilt from a row starts with both lists empty
 * and needs them filled through the setters. toJson walks the subcategory list recursively and
 * flattens the properties into a name-to-value object.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;

public class Category extends Entity {

    private String id;
    private String name;
    private String thumbnailUrl;
    private String parentId;
    /**
     * Child nodes. toJson recurses into each one, so the nesting depth of the output JSON follows
     * this list.
     */
    private List<Category> subCategories = new ArrayList<>();
    /**
     * Name/value pairs that toJson emits as a single JSON object keyed by property name.
     */
    private List<Property2> properties = new ArrayList<>();

    public Category() {
        // empty
    }

    /**
     * Reads only the four scalar columns, so both lists keep their empty defaults.
     */
    public Category(final ContentValues cv) {
        id = cv.getAsString("id");
        name = cv.getAsString("name");
        thumbnailUrl = cv.getAsString("thumbnail_url");
        parentId = cv.getAsString("parent_id");
    }

    @Override
    public void fillValues(final ContentValues values) {
        super.fillValues(values);

        values.put("id", id);
        values.put("name", name);
        values.put("thumbnail_url", thumbnailUrl);
        values.put("parent_id", parentId);
    }

    /**
     * Builds an object with id, name, thumbnailURL, categories and properties. The JSON key is
     * "thumbnailURL" while the column is "thumbnail_url". Each subcategory becomes a full nested
     * object through its own toJson, so a child that has children adds another level.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        JsonUtils.put(object, "id", id);
        JsonUtils.put(object, "name", name);
        JsonUtils.put(object, "thumbnailURL", thumbnailUrl);

        JSONArray subCategoriesJson = new JSONArray();
        for (int i = 0, length = subCategories.size(); i < length; ++i) {
            subCategoriesJson.put(subCategories.get(i).toJson());
        }
        object.put("categories", subCategoriesJson);

        JSONObject propertiesJson = new JSONObject();
        for (int i = 0, length = properties.size(); i < length; ++i) {
            Property2 property = properties.get(i);
            // JSONObject.put replaces an existing key, so when two properties share a name only
            // the later one in the list survives.
            propertiesJson.put(property.getName(), property.getValue());
        }
        object.put("properties", propertiesJson);

        return object;
    }

    /**
     * Id of the category
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id
     * @param id - the new id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Sets name
     * @param name - the new name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Sets thumbnail URL
     * @param thumbnailUrl - the new thumbnail URL
     */
    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Returns the id of the parent category
     *
     * @return the id
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * Sets parent id
     * @param parentId - the new parent id
     */
    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns the list of subcategories
     *
     * @return the list
     */
    public List<Category> getSubCategories() {
        // Returns the stored list itself, not a copy, so a caller adding to it changes this
        // category and its JSON output.
        return subCategories;
    }

    /**
     * Sets subcategories
     *
     * @param subCategories the subcategory list
     */
    public void setSubCategories(final List<Category> subCategories) {
        // Keeps the given list by reference, so later changes the caller makes to it are seen
        // here.
        this.subCategories = subCategories;
    }

    /**
     * Returns the list of properties
     *
     * @return the list
     */
    public List<Property2> getProperties() {
        return properties;
    }

    /**
     * Sets properties
     * @param properties - the property list
     */
    public void setProperties(final List<Property2> properties) {
        this.properties = properties;
    }

    /**
     * Compares every field, including both lists. List.equals checks the lists element by element
     * in order, so the same children in a different order make two categories unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Category category = (Category) o;

        if (!id.equals(category.id)) {
            return false;
        }
        if (name != null ? !name.equals(category.name) : category.name != null) {
            return false;
        }
        if (thumbnailUrl != null ? !thumbnailUrl.equals(category.thumbnailUrl) : category.
                thumbnailUrl != null) {
            return false;
        }
        if (parentId != null ? !parentId.equals(category.parentId) : category.parentId != null) {
            return false;
        }
        if (subCategories != null ? !subCategories.equals(category.subCategories) : category.
                subCategories != null) {
            return false;
        }
        return properties != null ? properties.equals(category.properties) : category.properties == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the multiplier 31, so equal categories get equal
        // hashes.
        int result = id.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        result = 31 * result + (subCategories != null ? subCategories.hashCode() : 0);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format("Category{mId='%s', mName='%s', mThumbnailURL='%s', mParentId='%s', " +
                        "mCategories=%s, mProperties=%s}", id, name, thumbnailUrl, parentId, subCategories,
                properties);
    }
}
