package com.raltalor.purple.android.app.menu;

/**
 * The search field in the app menu's header or footer ({@code <item type="search"/>}).
 */
public final class SearchNavigationItem {

    public static final String TYPE = "search";

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchNavigationItem;
    }

    @Override
    public int hashCode() {
        return TYPE.hashCode();
    }

    @Override
    public String toString() {
        return "SearchNavigationItem";
    }
}
