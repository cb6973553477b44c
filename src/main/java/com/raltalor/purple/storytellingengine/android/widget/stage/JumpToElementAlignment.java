/*
 * Nine-cell alignment grid whose parse method turns free text into one of the constants, falling
 * back to TOP_CENTER.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import android.text.TextUtils;

import com.google.common.base.Strings;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum JumpToElementAlignment {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER_CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;

    public static final String ALIGN = "align";

    private static final Logger logger = LoggerFactory.getLogger(JumpToElementAlignment.class);

    /**
     * Matching ignores case because the input is upper-cased with Locale.ROOT, so "bottom_right"
     * gives BOTTOM_RIGHT. Null, empty or unknown text gives TOP_CENTER, and only the unknown case
     * is logged.
     */
    public static JumpToElementAlignment parse(String alignment) {
        if (!TextUtils.isEmpty(alignment)) {
            try {
                return JumpToElementAlignment.valueOf(Strings.nullToEmpty(alignment).toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                logger.warn("Could not parse align query param: {}", e.getMessage());
            }
        }
        return TOP_CENTER;
    }
}
