package com.raltalor.purple.android.app.menu;

import java.util.Collections;
import java.util.List;

/**
 * The header or footer of the app menu: the navigation items (image, search) shown above or below the entries.
 */
public class AppMenuSection {

    private final List<?> items;

    public AppMenuSection(List<?> items) {
        this.items = items != null ? items : Collections.emptyList();
    }

    public List<?> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "AppMenuSection{items=" + items + '}';
    }
}
