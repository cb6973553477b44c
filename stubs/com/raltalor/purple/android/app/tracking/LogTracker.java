/*
 * Written first as the stand-in for the Google Analytics tracker while play-services-analytics could not be resolved;
 * the GA tracker now runs on its own stand-in (com/google/android/gms/analytics). This tracker writes what it is handed
 * to the device log; R.array.app_tracking_services still names it, and the tracking manager's tests read it.
 */
package com.raltalor.purple.android.app.tracking;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import java.util.Map;
import java.util.TreeMap;

/**
 * A tracker that writes what it is handed to the device log (tag {@value #TAG}), to check an app's tracking
 * config on a device. Its provider config is found under {@code "log"}; the {@code name} template, filled with
 * the event's parameters, names an event or view (its key when there is none), and each configured parameter is
 * a template filled the same way.
 */
public class LogTracker extends BaseTrackingService {

    public static final String TAG = "PurpleTracking";

    public LogTracker(final Application application, final SettingsManager settingsManager, final AppConfig2 config,
            final ActionUrlManager actionUrlManager, final TrackingManager trackingManager, final PushManager pushManager) {
        super(application, settingsManager, config, actionUrlManager, trackingManager, pushManager);
    }

    @Override
    public String getName() {
        return "log";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public void init() {
        Log.i(TAG, "tracking " + (isTrackingEnabled() ? "enabled" : "disabled"));
    }

    @Override
    public void trackEvent(final TrackActionEvent event, final EventConfig config) {
        Log.i(TAG, "event " + describe(event, config));
    }

    @Override
    public void trackView(final TrackViewEvent event, final EventConfig config) {
        Log.i(TAG, "view " + describe(event, config));
    }

    @Override
    public void trackPurchase(final TrackPurchaseEvent event, final EventConfig config) {
        Log.i(TAG, "purchase " + describe(event, config) + " product=" + event.getProductId() + " price="
                + event.getPrice() + " " + event.getCurrencyCode() + " affiliation=" + event.getAffiliation());
    }

    @Override
    public void setAttribute(final String key, final String name, final String value) {
        Log.i(TAG, "attribute " + (TextUtils.isEmpty(name) ? key : name) + "=" + value);
    }

    @Override
    public void setFlag(final String key, final String name, final boolean value) {
        Log.i(TAG, "flag " + (TextUtils.isEmpty(name) ? key : name) + "=" + value);
    }

    @Override
    protected void onTrackingEnabledChanged(final boolean isTrackingEnabled) {
        Log.i(TAG, "tracking " + (isTrackingEnabled ? "enabled" : "disabled"));
    }

    private static String describe(final TrackingEvent event, final EventConfig config) {
        final Map<String, String> eventParams = event.getOptionalParameters();
        final String name = fillTemplate(config.getTemplates().get("name"), eventParams);
        final Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, String> parameter : config.getParameters().entrySet()) {
            params.put(parameter.getKey(), fillTemplate(parameter.getValue(), eventParams));
        }
        return (TextUtils.isEmpty(name) ? event.getKey() : name) + " " + params;
    }
}
