package com.raltalor.purple.android.app.tracking.googleanalytics;

import java.util.Map;

/**
 * One Google Analytics tracker (a tracking id) as used by {@link GoogleAnalyticsTrackingService}; the default
 * implementation hands each call to play-services-analytics' {@code Tracker}.
 */
public interface GoogleAnalyticsTracker {

    void enableExceptionReporting(boolean enable);

    void enableAdvertisingIdCollection(boolean enable);

    void enableAutoActivityTracking(boolean enable);

    /**
     * Sets a hit parameter for all following hits, e.g. {@code "&cu"} for the currency.
     */
    void set(String key, String value);

    void setScreenName(String screenName);

    /**
     * Sends a hit built with the {@code HitBuilders}.
     */
    void send(Map<String, String> params);
}
