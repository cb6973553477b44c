/*
 * Stand-in for play-services-analytics' Tracker (see GoogleAnalytics): keeps the tracker-wide parameters and merges
 * them into each hit, which it stores on the device through GoogleAnalytics. Never reaches the network.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;

    private final Map<String, String> params = new HashMap<>();

    private boolean autoActivityTracking;

    private Thread.UncaughtExceptionHandler exceptionReporter;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public String get(String key) {
        return params.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        set("&ate", enable ? "1" : null);
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }

    /** Installs (or removes) a default exception handler that sends an exception hit before the old handler runs. */
    public void enableExceptionReporting(boolean enable) {
        if (enable && exceptionReporter == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            exceptionReporter = (thread, error) -> {
                Map<String, String> hit = new HashMap<>();
                hit.put("&t", "exception");
                hit.put("&exd", error.getClass().getSimpleName() + " (Thread: " + thread.getName() + ")");
                hit.put("&exf", "1");
                send(hit);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        } else if (!enable && exceptionReporter != null) {
            if (Thread.getDefaultUncaughtExceptionHandler() == exceptionReporter) {
                Thread.setDefaultUncaughtExceptionHandler(null);
            }
            exceptionReporter = null;
        }
    }

    /** Builds the hit from the tracker's parameters overlaid with the given ones and stores it on the device. */
    public void send(Map<String, String> hitParams) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        String referrer = analytics.takeInstallReferrer();
        if (referrer != null) {
            hit.putAll(HitBuilders.campaignParams(referrer));
        }
        if (hitParams != null) {
            hit.putAll(hitParams);
        }
        analytics.store(hit);
    }
}
