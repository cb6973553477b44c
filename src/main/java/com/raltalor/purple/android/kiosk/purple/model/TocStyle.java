package com.raltalor.purple.android.kiosk.purple.model;

/**
 * The table of contents style of a publication ({@code tocSettings@style}, column {@code toc_settings.style}).
 */
public enum TocStyle {
    SMALL,
    LARGE;

    /** @return the style for a catalog or database value; SMALL for none */
    public static TocStyle fromValue(final String value) {
        if (value == null || value.isEmpty()) {
            return SMALL;
        }
        for (TocStyle style : values()) {
            if (style.name().equalsIgnoreCase(value)) {
                return style;
            }
        }
        throw new IllegalArgumentException("Unknown TOC style " + value);
    }
}
