/*
 * Static helpers for URIs and URL strings: classifying them by scheme, splitting custom schemes of
 * the form name-suffix, appending query parameters and swapping URLSpans in styled text. The
 * string checks use the precompiled patterns, while the Uri checks read getScheme(). The methods
 * share no state.
 */
package com.raltalor.purple.android.commons.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.raltalor.purple.android.commons.text.span.ActivityUrlSpan;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriUtils {

    /**
     * Group 1 is an optional lowercase scheme followed by ":/" or "://", and group 2 is the rest.
     * An uppercase scheme does not match as a scheme, so it stays in group 2.
     */
    private static final Pattern SCHEME_STRIP_PATTERN = Pattern.compile("([a-z]+://?)?(.+)");

    private static final Pattern HTTP_PATTERN = Pattern.compile("^https?://.*");

    private static final Pattern PURPLE_CONTENT_PATTERN = Pattern.compile("^purple-content://.*");

    public static void appendQueryParameters(Uri.Builder builder, Map<String, String> queryParams) {
        Set<Map.Entry<String, String>> entrySet = queryParams.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            // appendQueryParameter adds rather than replaces, so a name already on the builder
            // ends up twice.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
    }

    public static String stripScheme(String urlString) {
        Matcher m = SCHEME_STRIP_PATTERN.matcher(urlString);
        if (m.matches()) {
            return m.group(2);
        }
        return urlString;
    }

    public static Uri normalizeScheme(Uri uri) {
        String scheme = uri.getScheme();
        // Keeps the part before the first dash, or the whole scheme when there is no dash. For
        // example, "purple-content" becomes "purple".
        scheme = kotlin.text.StringsKt.substringBefore(scheme, '-', scheme);
        return uri.buildUpon().scheme(scheme).build();
    }

    public static String removeLocaleSuffix(String s, String locale) {
        // Removes every occurrence of a dash plus the lowercased locale anywhere in s. For
        // example, "guide-de" with locale "DE" gives "guide".
        return s.replace(String.format("-%s", locale.toLowerCase(Locale.ROOT)), "");
    }

    public static String getSchemeSuffix(Uri uri) {
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            // indexOf returns -1 when there is no dash, so after +1 the value 0 means not found.
            // For example, "a-b-c" yields "b-c".
            int indexOfDash = scheme.indexOf('-') + 1;
            if (indexOfDash != 0) {
                return scheme.substring(indexOfDash, scheme.length());
            }
        }
        return null;
    }

    /**
     * Replaces all {@link URLSpan}s in this {@code SpannableString} with our custom
     * {@link ActivityUrlSpan}.
     *
     * @param text the {@code SpannableString}
     */
    public static void replaceUrlSpans(Activity launchingActivity, SpannableString text) {
        // The spans are collected into an array first, so removing and adding spans inside the
        // loop does not change what is visited. Each replacement keeps the old range but always
        // uses SPAN_EXCLUSIVE_EXCLUSIVE.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (int i = 0; i < spans.length; i++) {
            URLSpan span = spans[i];
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ActivityUrlSpan(launchingActivity, span.getURL()),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Matcher matcher = HTTP_PATTERN.matcher(url);
        return matcher.matches();
    }

    public static boolean isHttpUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isPurpleContentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Matcher matcher = PURPLE_CONTENT_PATTERN.matcher(url);
        return matcher.matches();
    }

    public static boolean isFileUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    public static String getQueryParameterOrDefault(final Uri uri, final String name, final String defaultValue) {
        // An empty value is non-null, so it is returned instead of the default.
        final String value = uri.getQueryParameter(name);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

}
