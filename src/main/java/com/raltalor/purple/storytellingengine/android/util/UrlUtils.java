package com.raltalor.purple.storytellingengine.android.util;

import android.net.Uri;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for handling of urls.
 */
public final class UrlUtils {

    private static final Logger LOG = LoggerFactory.getLogger(UrlUtils.class);

    private static final Pattern HTTP_PATTERN = Pattern.compile("^https?://.*");

    private static final Pattern SCHEME_PATTERN = Pattern.compile("[a-z]+://(.+)");

    private static final Pattern FILE_PATTERN = Pattern.compile("^file://.*");

    private UrlUtils() {

    }

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && HTTP_PATTERN.matcher(url).matches();
    }

    public static boolean isFileUrl(String url) {
        return !TextUtils.isEmpty(url) && FILE_PATTERN.matcher(url).matches();
    }

    /**
     * Removes the scheme from the given url.
     *
     * @param url the url string to check
     * @return the part after the scheme or the original url if it has no scheme
     */
    public static String stripScheme(String url) {
        // url must not be null. A string without a matching scheme is returned unchanged.
        Matcher m = SCHEME_PATTERN.matcher(url);
        String result;
        if (m.matches()) {
            result = m.group(1);
        } else {
            result = url;
        }
        return result;
    }

    /**
     * The scheme is compared exactly, so a relative Uri with no scheme returns false.
     */
    public static boolean isHttpUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }
        return false;
    }

    public static String resolveLocalHtml(FileStore fileStore, Uri uri, boolean includeScheme) {
        try {
            String path = fileStore.getAbsolutePath(uri.getPath());
            File file = new File(path);
            String fragment = uri.getFragment();
            String fragmentString = "";
            if (fragment != null) {
                fragmentString = "#" + fragment;
            }
            // a file URL encodes the path: the issue folders are named by the URL-encoded content id
            String resolvedUrl = (includeScheme ? Uri.fromFile(file).toString() : file.toString()) + fragmentString;
            return resolvedUrl;
        } catch (IOException e) {
            LOG.warn("Could not resolve local html: {}", e.getMessage());
        }
        return null;
    }
}
