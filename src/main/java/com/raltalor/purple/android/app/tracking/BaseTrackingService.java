/*
 * Shared base for trackers. It keeps the services passed to its constructor and registers itself
 * with the settings manager. When the tracking-enabled preference changes, onSettingChanged reads
 * the new value and passes it to the subclass hook onTrackingEnabledChanged. Intent and URI
 * tracking do nothing unless a subclass overrides them. fillTemplate renders Mustache templates
 * from event parameters for subclasses.
 */
package com.raltalor.purple.android.app.tracking;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.Resources2;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.push.PushManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all tracking services.
 */
public abstract class BaseTrackingService implements SettingsManager.UpdateListener, Tracker {

    private static final Logger logger = LoggerFactory.getLogger(BaseTrackingService.class);

    protected final SettingsManager preferences;

    protected final AppConfig2 config;

    protected final String trackingEnabledKey;

    protected final Application application;

    protected final ActionUrlManager actionUrlManager;

    protected final TrackingManager trackingManager;
    protected final PushManager pushManager;

    public BaseTrackingService(final Application application, final SettingsManager settingsManager,
            final AppConfig2 config, final ActionUrlManager actionUrlManager, final TrackingManager trackingManager,
             final PushManager pushManager) {
        this.application = application;
        this.preferences = settingsManager;
        this.config = config;
        this.actionUrlManager = actionUrlManager;
        this.trackingManager = trackingManager;
        this.pushManager = pushManager;

        // The preference key is resolved from a string resource once, so onSettingChanged can
        // compare each incoming key against it.
        trackingEnabledKey = application.getString(Resources2.StringResources.pref_tracking_enabled);

        // Registering here means later settings changes reach onSettingChanged with no further
        // call from the subclass.
        preferences.addListener(this);
    }

    protected boolean isTrackingEnabled() {
        // Defers to the tracking manager rather than reading the preference directly.
        return trackingManager.isTrackingEnabled();
    }

    @Override
    public void trackIntent(Intent intent) {
        // do nothing
    }

    @Override
    public void trackUri(Uri uri) {
        // do nothing
    }

    /**
     * Fills any replaceable parts of a template with the given values.
     *
     * @param template the template
     * @param params   the parameters
     *
     * @return the template with replaced values
     */
    protected static String fillTemplate(final String template, final Map<String, String> params) {
        // A null or empty template is returned unchanged, so null stays null.
        if (TextUtils.isEmpty(template)) {
            return template;
        } else {
            // The template is trimmed before compiling, and missing variables and null values both
            // render as empty text.
            final com.samskivert.mustache.Template renderer = com.samskivert.mustache.Mustache.compiler().defaultValue("").nullValue("").compile(Strings.nullToEmpty(template).trim());
            final Map<String, String> templateParams = new HashMap<String, String>(params.size());
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Keys are upper-cased in the root locale, so templates must name variables in
                // upper case. For params {"id": "42"} and template " Item {{ID}} " the result is
                // "Item 42". Keys that differ only in case collapse to one entry, and a null key
                // becomes the empty string.
                final String key = Strings.nullToEmpty(param.getKey()).toUpperCase(Locale.ROOT);
                templateParams.put(key, param.getValue());
            }

            return renderer.execute(templateParams);
        }
    }

    /**
     * Handles settings changes.
     *
     * @param key the setting key
     */
    @Override
    public void onSettingChanged(final String key) {
        if (trackingEnabledKey.equals(key)) {
            // An unset preference counts as enabled.
            final boolean isTrackingEnabled = preferences.getBooleanSetting(trackingEnabledKey, true);
            onTrackingEnabledChanged(isTrackingEnabled);
        }
    }

    /**
     * Called when the {@value Resources2.StringResources#pref_tracking_enabled} preference changes.
     *
     * @param isTrackingEnabled the new tracking preference
     */
    protected abstract void onTrackingEnabledChanged(final boolean isTrackingEnabled);
}
