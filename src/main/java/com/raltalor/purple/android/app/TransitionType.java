package com.raltalor.purple.android.app;

import java.util.Locale;

/**
 * The animation with which a new screen (an issue, an article) comes in. Configured in resources by its value, for
 * example {@code slide_in_left}.
 */
public enum TransitionType {
    NONE("none"),
    FADE("fade"),
    SLIDE_IN_LEFT("slide_in_left"),
    SLIDE_IN_TOP("slide_in_top"),
    SLIDE_IN_RIGHT("slide_in_right"),
    SLIDE_IN_BOTTOM("slide_in_bottom");

    private final String value;

    TransitionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The transition type configured under the given value (case and '-' or '_' don't matter).
     *
     * @throws IllegalArgumentException when no transition type has that value
     */
    public static TransitionType fromValue(String value) {
        if (value != null) {
            String normalized = value.trim().toLowerCase(Locale.US).replace('-', '_');
            for (TransitionType type : values()) {
                if (type.value.equals(normalized)) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("Unknown transition type: " + value);
    }
}
