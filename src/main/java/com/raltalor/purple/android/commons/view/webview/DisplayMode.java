package com.raltalor.purple.android.commons.view.webview;

import java.util.Locale;

/**
 * How a web page of the app is shown: {@link #EMBEDDED} inside the current screen (under the app's toolbar and menu)
 * or {@link #MODAL} in a screen of its own without the app menu. Action URLs name it in their {@code display_mode}
 * query parameter ({@link #toString()} is that value).
 */
public enum DisplayMode {
    EMBEDDED("embedded"),
    MODAL("modal");

    private final String value;

    DisplayMode(String value) {
        this.value = value;
    }

    /**
     * @param value
     *         a {@code display_mode} value, in any case
     * @return the display mode of that name; {@link #EMBEDDED} for none or an unknown one
     */
    public static DisplayMode parse(String value) {
        if (value != null) {
            String trimmed = value.trim().toLowerCase(Locale.US);
            for (DisplayMode mode : values()) {
                if (mode.value.equals(trimmed)) {
                    return mode;
                }
            }
        }
        return EMBEDDED;
    }

    @Override
    public String toString() {
        return value;
    }
}
