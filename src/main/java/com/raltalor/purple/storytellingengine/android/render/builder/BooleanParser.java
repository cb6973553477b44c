package com.raltalor.purple.storytellingengine.android.render.builder;

/**
 * Reads a boolean of a page document: {@code true}, {@code yes} and {@code 1} are true (in any case), anything
 * else is false.
 */
public final class BooleanParser {

    private BooleanParser() {
    }

    public static boolean parse(final String value) {
        if (value == null) {
            return false;
        }
        final String trimmed = value.trim();
        return "true".equalsIgnoreCase(trimmed) || "yes".equalsIgnoreCase(trimmed) || "1".equals(trimmed);
    }
}
