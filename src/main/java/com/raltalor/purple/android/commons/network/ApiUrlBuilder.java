package com.raltalor.purple.android.commons.network;

import android.content.Context;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.text.TextUtils;

import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.AppContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to append default parameters for API calls to a given URI.
 */
public class ApiUrlBuilder {

    private static final Logger logger = LoggerFactory.getLogger(ApiUrlBuilder.class);

    private final Context context;
    private final ReleaseMode releaseMode;
    private final String appId;
    private final String platform;
    private final String version;

    private final AppContext deviceInfo;

    /**
     * Creates an new {@link ApiUrlBuilder} instance.
     *
     * @param appId       the application id as string
     * @param releaseMode the release mode
     * @param platform    the platform name as string
     * @param version     the version as string
     * @param deviceInfo  the device info
     */
    public ApiUrlBuilder(final Context context, final String appId, final String platform,
            final ReleaseMode releaseMode, final String version, final AppContext deviceInfo) {
        this.context = context;
        this.appId = appId;
        this.platform = platform;
        this.releaseMode = releaseMode;
        this.version = version;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Builds a {@code URI.Builder} for a given path. If the path is empty, an empty
     * {@code URI.Builder} instance without default parameters will be returned.
     *
     * @param path the path as string
     *
     * @return the builder instance
     */
    public Builder buildUriBuilder(final String path) {
        // TextUtils.isEmpty treats null like "", so both return a bare builder with no default
        // parameters.
        if (TextUtils.isEmpty(path)) {
            final Builder builder = new Builder();
            return builder;
        } else {
            final Uri uri = Uri.parse(path);
            return buildUriBuilder(uri);
        }
    }

    /**
     * Builds a {@code URI.Builder} for a given URI object.
     *
     * @param uri the Uri instance to append the default parameters to
     *
     * @return the builder instance
     */
    public Builder buildUriBuilder(final Uri uri) {
        // buildUpon keeps the query the URI already has. appendQueryParameter adds and never
        // replaces, so a key already in the URI, such as "locale", ends up in the query twice.
        final Builder builder = uri.buildUpon();
        return appendParameters(builder);
    }

    /**
     * Appends default parameters to a given {@link Builder} instance.
     *
     * @param builder the Uri builder to append parameters to
     *
     * @return the builder instance
     */
    public Builder appendParameters(final Builder builder) {
        // The map is rebuilt on every call, so locale and screen width reflect the state at call
        // time. Being a HashMap, the order of parameters in the query string is unspecified.
        final Map<String, String> parameters = getParameters();
        for (final Entry<String, String> parameterEntry : parameters.entrySet()) {
            builder.appendQueryParameter(parameterEntry.getKey(), parameterEntry.getValue());
        }
        return builder;
    }

    /**
     * Gets all default parameters.
     *
     * @return the map with default parameters keys and values
     */
    public Map<String, String> getParameters() {
        final Map<String, String> parameters = new HashMap<>();

        parameters.put("platform", platform);
        parameters.put("deviceId", deviceInfo.getDeviceId());
        parameters.put("model", getDeviceModel());
        parameters.put("locale", getLocale());
        // This is "true" only for ReleaseMode.TEST and "false" for every other mode.
        parameters.put("preview", String.valueOf(isTestMode()));
        parameters.put("appId", appId);
        parameters.put("os", getOsVersion());
        parameters.put("version", version);
        // This is read from the current configuration, so it can change between calls, for example
        // after a configuration change.
        parameters.put("smallestScreenWidthDp", String.valueOf(
                this.context.getResources().getConfiguration().smallestScreenWidthDp));

        return parameters;
    }

    /**
     * Gets the current device model as string.
     *
     * @return the device model as string
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Gets current locale as string.
     *
     * @return the current locale as string
     */
    public static String getLocale() {
        // Locale.toString joins language and country with an underscore, e.g. "en_US", not a
        // "en-US" language tag.
        final Locale locale = Locale.getDefault();
        return locale.toString();
    }

    /**
     * Gets current OS version as string.
     *
     * @return the OS version as string
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Indicates, that the current build is a test build.
     *
     * @return {@code true} as a test mode, otherwise {@code false}
     */
    private boolean isTestMode() {
        return releaseMode == ReleaseMode.TEST;
    }

}
