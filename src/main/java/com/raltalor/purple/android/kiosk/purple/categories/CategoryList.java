/*
 * Root object read from categories.xml: a required type element plus an inline list of category
 * elements, with lookup by identifier.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class CategoryList {
    @Element(name = "type", required = true)
    private CategoryType type = new CategoryType();
    @ElementList(entry = "category", inline = true)
    private List<Category> categories = new ArrayList();

    public CategoryType getType() {
        return this.type;
    }

    public List<Category> getCategories() {
        return Collections.unmodifiableList(this.categories);
    }

    /**
     * Scans in list order and returns the first category whose identifier equals the argument, or
     * null when none match; with duplicate identifiers the earlier one wins.
     */
    public Category findCategory(String identifier) {
        for (Category category : this.categories) {
            if (category.getIdentifier().equals(identifier)) {
                return category;
            }
        }
        return null;
    }
}
