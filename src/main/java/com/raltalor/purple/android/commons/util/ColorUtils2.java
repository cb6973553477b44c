package com.raltalor.purple.android.commons.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for parsing, scaling, fading and tinting colors; the class cannot be
 * instantiated.
 */
public class ColorUtils2 {

    private static final Logger logger = LoggerFactory.getLogger(ColorUtils2.class);

    /**
     * The rgb and rgba patterns allow whitespace around each number but none between the function
     * name and "(". Each channel takes one to three digits.
     */
    private static final Pattern rgbPattern = Pattern
            .compile("^rgb\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)$");
    private static final Pattern rgbaPattern = Pattern
            .compile("^rgba\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)$");
    /**
     * This acts as a gate. A string starting with "#" whose digit count is anything other than 3,
     * 4, 6 or 8 is handed to Color.parseColor instead.
     */
    private static final Pattern hexAnyPattern = Pattern
            .compile("^#([A-Fa-f0-9]{8}|[A-Fa-f0-9]{6}|[A-Fa-f0-9]{4}|[A-Fa-f0-9]{3})$");
    private static final Pattern hex6Pattern = Pattern.compile("^#([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})$");
    private static final Pattern hex3Pattern = Pattern.compile("^#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])$");
    private static final Pattern hex8Pattern = Pattern
            .compile("^#([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})([A-Fa-f0-9]{2})$");
    private static final Pattern hex4Pattern = Pattern
            .compile("^#([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])([A-Fa-f0-9])$");

    /**
     * Utilities class are not meant to be instantiated.
     */
    private ColorUtils2() {

    }

    /**
     * Parses a given color as string into an {@code int} color. This method is an advanced variant
     * of {@link android.graphics.Color#parseColor(String)} which supports additional color formats
     * like rgba(r,g,b,a).
     *
     * @param colorString A string containing a color. Formats supported are documented in
     * {@link android.graphics.Color#parseColor(String)} and additionally rgba(r,g,b,a)
     *
     * @return the parsed color or 0 if color string is invalid
     */
    @ColorInt
    public static int parseColor(@Nullable final String colorString) {
        // Null, empty and unparseable input all give Color.TRANSPARENT (0), so callers cannot tell
        // them apart from a real transparent color.
        if (TextUtils.isEmpty(colorString)) {
            logger.warn("parseColor with null value");
            return Color.TRANSPARENT;
        }

        Matcher rgbMatcher = ColorUtils2.rgbPattern.matcher(colorString);
        Matcher rgbaMatcher = rgbaPattern.matcher(colorString);
        Matcher hex8Matcher = hex8Pattern.matcher(colorString);
        Matcher hex6Matcher = hex6Pattern.matcher(colorString);
        Matcher hex4Matcher = hex4Pattern.matcher(colorString);
        Matcher hex3Matcher = hex3Pattern.matcher(colorString);

        // rgb and rgba are tried before any hex form. Their anchored patterns cannot both match
        // the same string.
        if (rgbMatcher.matches()) {
            return parseRgb(rgbMatcher);
        }

        if (rgbaMatcher.matches()) {
            return parseRgba(rgbaMatcher);
        }

        // Named colors and any other non-hex text end up here. For example, "rgba(0,0,0,0.5)"
        // fails rgbaPattern because of the decimal, and Color.parseColor then throws, giving
        // TRANSPARENT.
        if (!hexAnyPattern.matcher(colorString).matches()) {
            // colorString is no hex color
            // try with built in parsing
            try {
                return Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                logger.warn("Could not parse color: {}", colorString, e.getMessage());
                return Color.TRANSPARENT;
            }
        }

        // Every hex pattern is anchored to an exact length, so at most one of the four can match
        // and their order does not matter.
        if (hex8Matcher.matches()) {
            return parseHex8(hex8Matcher);
        }

        if (hex6Matcher.matches()) {
            return parseHex6(hex6Matcher);
        }

        if (hex4Matcher.matches()) {
            return parseHex4(hex4Matcher);
        }

        if (hex3Matcher.matches()) {
            return parseHex3(hex3Matcher);
        }

        // should never be reached
        return Color.TRANSPARENT;
    }

    /**
     * Scales an {@code int} color by a given factor. Each red, green and blue value of the
     * given color is multiplied by the given scale factor, the alpha value stays untouched.
     *
     * @param colorInt the color to be scaled, alpha value will be untouched
     * @param scale the scale factor each red, green and blue part of the input color will be
     * multiplied with
     *
     * @return the scaled color affected by the scale factor, the alpha value will be untouched
     */
    @ColorInt
    public static int scaleColor(@ColorInt final int colorInt, final float scale) {
        final int alpha = Color.alpha(colorInt);
        final int red = Color.red(colorInt);
        final int green = Color.green(colorInt);
        final int blue = Color.blue(colorInt);

        // Each channel is multiplied, truncated toward zero, then clamped to 0..255. Red 200 at
        // scale 1.5 gives 300, clamped to 255; 201 at 0.5 gives 100. A negative scale yields 0.
        final int newRed = Math.max(Math.min(255, (int) (red * scale)), 0);
        final int newGreen = Math.max(Math.min(255, (int) (green * scale)), 0);
        final int newBlue = Math.max(Math.min(255, (int) (blue * scale)), 0);
        return Color.argb(alpha, newRed, newGreen, newBlue);
    }

    /**
     * Blends a given {@code int} representation of a color with a numerical transparency
     * value passed as float. The returned blended color is equal to the input color but with
     * another alpha value and therefore a different transparency.
     *
     * @param colorInt            the color to be blended with the transparency
     * @param percentTransparent the transparency float value between 0 or {@code 0%} for a fully
     *                           transparent color and 1 or {@code 100%} for a fully opaque color.
     *
     * @return the color input color blended with the transparency values, {@code percentTransparent}
     * value represents the alpha value, the red, green and blue parts are unaffected
     */
    @ColorInt
    public static int withOpacity(@ColorInt final int colorInt, final float percentTransparent) {
        final int red = Color.red(colorInt);
        final int green = Color.green(colorInt);
        final int blue = Color.blue(colorInt);
        // The value is truncated, then clamped to 0..255. For example, 0.5 gives (int) 127.5 = 127
        // (0x7F), 1.2 clamps to 255, and -0.1 clamps to 0.
        final int newAlpha = Math.max(Math.min(0xff, (int) (percentTransparent * 0xff)), 0);
        return Color.argb(newAlpha, red, green, blue);
    }

    /**
     * Tint a given drawable to a target color specified by a color resource id.
     *
     * @param context the current context to resolve the provided color resource against
     * @param drawable The source drawable to be tinted
     * @param tintedColorRes a color reference to use as tint color
     *
     * @return the tinted drawable
     */
    @NonNull
    public static Drawable tintDrawable(@NonNull final Context context,
            @NonNull final Drawable drawable,
            @ColorRes final int tintedColorRes) {
        // DrawableCompat.wrap may return a different object than its argument, so callers must use
        // the returned drawable, not the one they passed in.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, tintedColorRes));
        return wrappedDrawable;
    }

    /**
     * Tint a given drawable to a target color specified by color resource id and the
     * tint mode.
     *
     * @param context the current context to resolve provided resources against
     * @param drawable The source drawable to be tinted
     * @param tintedColorRes a color reference to use as tint color
     * @param tintMode the way the tint color will be mixed with the original drawable colors
     *
     * @return the tinted drawable
     */
    @NonNull
    public static Drawable tintDrawable(@NonNull final Context context,
            @NonNull final Drawable drawable,
            @ColorRes final int tintedColorRes, final PorterDuff.Mode tintMode) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        // The tint mode is set before the tint color, so the color is applied under the requested
        // mode.
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, tintedColorRes));
        return wrappedDrawable;
    }

    @NonNull
    public static Drawable tintDrawableWithStateList(@NonNull final Context context,
            @NonNull final Drawable drawable,
            @ColorRes final int tintedColorRes) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        // A state list tint lets the color follow the drawable's state (pressed, disabled, and so
        // on) instead of a single fixed color.
        DrawableCompat.setTintList(wrappedDrawable, ContextCompat.getColorStateList(context, tintedColorRes));
        return wrappedDrawable;
    }

    @ColorInt
    private static int parseRgb(@NonNull final MatchResult macher) {
        Integer r = Integer.valueOf(macher.group(1));
        Integer g = Integer.valueOf(macher.group(2));
        Integer b = Integer.valueOf(macher.group(3));
        return Color.rgb(r, g, b);
    }

    @ColorInt
    private static int parseRgba(@NonNull final MatchResult macher) {
        Integer r = Integer.valueOf(macher.group(1));
        Integer g = Integer.valueOf(macher.group(2));
        Integer b = Integer.valueOf(macher.group(3));
        Integer a = Integer.valueOf(macher.group(4));
        // The alpha here is an integer from 0 to 255, not a 0..1 fraction: "rgba(255,0,0,128)"
        // gives red at about half opacity.
        return Color.argb(a, r, g, b);
    }

    @ColorInt
    private static int parseHex8(@NonNull final MatchResult matcher) {
        // The eight-digit form is read as #RRGGBBAA, with alpha in the last pair: "#11223344"
        // gives alpha 0x44, red 0x11, green 0x22, blue 0x33.
        return Color.argb(Integer.parseInt(matcher.group(4), 16), Integer.parseInt(matcher.group(1), 16),
                Integer.parseInt(matcher.group(2), 16), Integer.parseInt(matcher.group(3), 16));
    }

    @ColorInt
    private static int parseHex6(@NonNull final MatchResult matcher) {
        return Color.rgb(Integer.parseInt(matcher.group(1), 16), Integer.parseInt(matcher.group(2), 16),
                Integer.parseInt(matcher.group(3), 16));
    }

    @ColorInt
    private static int parseHex4(@NonNull final MatchResult matcher) {
        // The four-digit form is RGBA with each digit doubled: "#F00A" gives alpha 0xAA, red 0xFF,
        // green 0x00, blue 0x00.
        String alpha = matcher.group(4);
        String red = matcher.group(1);
        String green = matcher.group(2);
        String blue = matcher.group(3);

        return Color.argb(Integer.parseInt(String.format("%s%s", alpha, alpha), 16),
                Integer.parseInt(String.format("%s%s", red, red), 16),
                Integer.parseInt(String.format("%s%s", green, green), 16),
                Integer.parseInt(String.format("%s%s", blue, blue), 16));
    }

    @ColorInt
    private static int parseHex3(@NonNull final MatchResult matcher) {
        String red = matcher.group(1);
        String green = matcher.group(2);
        String blue = matcher.group(3);

        // Each digit is doubled, so "#F80" becomes 0xFF, 0x88, 0x00 and the color is opaque.
        return Color.rgb(Integer.parseInt(String.format("%s%s", red, red), 16),
                Integer.parseInt(String.format("%s%s", green, green), 16),
                Integer.parseInt(String.format("%s%s", blue, blue), 16));
    }

}
