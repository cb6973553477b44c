package com.raltalor.purple.android.kiosk.purple.model;

/**
 * Joins path segments of content ids and URLs with single slashes.
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    public static String combine(final String... segments) {
        final StringBuilder builder = new StringBuilder();
        for (String segment : segments) {
            if (segment == null || segment.isEmpty()) {
                continue;
            }
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '/') {
                builder.append('/');
            }
            builder.append(builder.length() > 0 && segment.startsWith("/") ? segment.substring(1) : segment);
        }
        return builder.toString();
    }
}
