package com.raltalor.purple.storytellingengine.android.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the colours of page documents and style sheets into Android colour ints.
 * <p/>
 * Understands the CSS forms the Composer writes: {@code #RGB}, {@code #RGBA}, {@code #RRGGBB},
 * {@code #RRGGBBAA} (alpha last), {@code rgb(r, g, b)}, {@code rgba(r, g, b, a)} with the alpha as a fraction
 * (0..1) or a byte (0..255), and the colour names {@link Color#parseColor(String)} knows.
 * A value that is none of these gives {@link Color#TRANSPARENT}.
 */
public final class ColorParser {

    private static final Logger LOG = LoggerFactory.getLogger(ColorParser.class);

    private static final Pattern HEX_PATTERN = Pattern.compile("^#?([0-9a-fA-F]{3,8})$");

    private static final Pattern RGB_PATTERN = Pattern.compile(
            "^rgba?\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*(?:,\\s*(\\d*\\.?\\d+)\\s*)?\\)$");

    private ColorParser() {
    }

    public static int parseColor(final String value) {
        return parse(value);
    }

    public static int parse(final String value) {
        if (TextUtils.isEmpty(value)) {
            return Color.TRANSPARENT;
        }
        final String color = value.trim().toLowerCase(Locale.US);
        final Matcher hex = HEX_PATTERN.matcher(color);
        if (hex.matches() && (color.startsWith("#") || !isColorName(color))) {
            final Integer parsed = parseHex(hex.group(1));
            if (parsed != null) {
                return parsed;
            }
        }
        final Matcher rgb = RGB_PATTERN.matcher(color);
        if (rgb.matches()) {
            final int alpha = rgb.group(4) == null ? 255 : parseAlpha(rgb.group(4));
            return Color.argb(alpha, clamp(Integer.parseInt(rgb.group(1))), clamp(Integer.parseInt(rgb.group(2))),
                    clamp(Integer.parseInt(rgb.group(3))));
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            LOG.warn("Could not parse color '{}'", value);
            return Color.TRANSPARENT;
        }
    }

    private static boolean isColorName(final String color) {
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Integer parseHex(final String digits) {
        final int r;
        final int g;
        final int b;
        int a = 255;
        switch (digits.length()) {
            case 3:
            case 4:
                r = doubled(digits.charAt(0));
                g = doubled(digits.charAt(1));
                b = doubled(digits.charAt(2));
                if (digits.length() == 4) {
                    a = doubled(digits.charAt(3));
                }
                break;
            case 6:
            case 8:
                r = Integer.parseInt(digits.substring(0, 2), 16);
                g = Integer.parseInt(digits.substring(2, 4), 16);
                b = Integer.parseInt(digits.substring(4, 6), 16);
                if (digits.length() == 8) {
                    a = Integer.parseInt(digits.substring(6, 8), 16);
                }
                break;
            default:
                return null;
        }
        return Color.argb(a, r, g, b);
    }

    private static int doubled(final char digit) {
        final int value = Character.digit(digit, 16);
        return value * 16 + value;
    }

    private static int parseAlpha(final String alpha) {
        final float value = Float.parseFloat(alpha);
        if (alpha.contains(".") || value <= 1f) {
            return clamp(Math.round(value * 255f));
        }
        return clamp(Math.round(value));
    }

    private static int clamp(final int value) {
        return Math.max(0, Math.min(255, value));
    }
}
