/*
 * Maps one category element of the categories.xml that CategoriesManager reads with Simple XML.
 * identifier and tags are required attributes, and title entries keyed by a locale attribute fill
 * a map.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;

public class Category {
    @Attribute(name = "identifier", required = true)
    private String identifier;
    @Attribute(name = "tags", required = true)
    private String tags;
    @ElementMap(attribute = true, entry = "title", inline = true, key = "locale", required = false)
    private Map<String, String> titles = new HashMap();

    public String getIdentifier() {
        return this.identifier;
    }

    public String getTags() {
        return this.tags;
    }

    /**
     * Read-only view of the map, which stays empty when the XML has no title entries.
     */
    public Map<String, String> getTitles() {
        return Collections.unmodifiableMap(this.titles);
    }
}
