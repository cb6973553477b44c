package com.raltalor.purple.android.app.tracking.googleanalytics;

import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * The {@link GoogleAnalyticsTracker} of {@link DefaultGoogleAnalyticsService}: hands each call to
 * play-services-analytics' {@link Tracker}.
 */
public final class DefaultGoogleAnalyticsTracker implements GoogleAnalyticsTracker {

    private final Tracker tracker;

    public DefaultGoogleAnalyticsTracker(Tracker tracker) {
        Intrinsics.checkParameterIsNotNull(tracker, "tracker");
        this.tracker = tracker;
    }

    @Override
    public void enableExceptionReporting(boolean enable) {
        this.tracker.enableExceptionReporting(enable);
    }

    @Override
    public void enableAdvertisingIdCollection(boolean enable) {
        this.tracker.enableAdvertisingIdCollection(enable);
    }

    @Override
    public void enableAutoActivityTracking(boolean enable) {
        this.tracker.enableAutoActivityTracking(enable);
    }

    @Override
    public void set(String key, String value) {
        this.tracker.set(key, value);
    }

    @Override
    public void setScreenName(String screenName) {
        this.tracker.setScreenName(screenName);
    }

    @Override
    public void send(Map<String, String> params) {
        this.tracker.send(params);
    }
}
