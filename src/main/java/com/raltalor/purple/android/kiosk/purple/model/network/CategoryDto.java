package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code category} element: a node of the category tree.
 */
public class CategoryDto {

    private String id;

    private String name;

    private String thumbnailUrl;

    private List<CategoryDto> categories = new ArrayList<>();

    private List<PropertyDto> properties = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public List<CategoryDto> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDto> categories) {
        this.categories = categories;
    }

    public List<PropertyDto> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertyDto> properties) {
        this.properties = properties;
    }
}
