package com.raltalor.purple.android.app.menu;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The side app menu: an optional header, the entries and an optional footer.
 */
public final class AppMenu {

    private final AppMenuSection header;

    private final List<AppMenuEntry> entries;

    private final AppMenuSection footer;

    public AppMenu(AppMenuSection header, List<AppMenuEntry> entries, AppMenuSection footer) {
        this.header = header;
        this.entries = entries != null ? entries : Collections.<AppMenuEntry>emptyList();
        this.footer = footer;
    }

    public AppMenuSection getHeader() {
        return header;
    }

    public List<AppMenuEntry> getEntries() {
        return entries;
    }

    public AppMenuSection getFooter() {
        return footer;
    }

    public AppMenu copy(AppMenuSection header, List<AppMenuEntry> entries, AppMenuSection footer) {
        return new AppMenu(header, entries, footer);
    }

    /** Kotlin's data-class copy with defaults: each bit set in the mask keeps that property of the menu. */
    public static AppMenu copy$default(AppMenu menu, AppMenuSection header, List<AppMenuEntry> entries,
            AppMenuSection footer, int mask, Object marker) {
        return menu.copy((mask & 1) != 0 ? menu.header : header, (mask & 2) != 0 ? menu.entries : entries,
                (mask & 4) != 0 ? menu.footer : footer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppMenu)) {
            return false;
        }
        AppMenu that = (AppMenu) o;
        return Objects.equals(header, that.header) && entries.equals(that.entries) && Objects.equals(footer, that.footer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(header, entries, footer);
    }

    @Override
    public String toString() {
        return "AppMenu{header=" + header + ", entries=" + entries + ", footer=" + footer + '}';
    }
}
