/*
 * Adapts the application's Google Analytics instance to the GoogleAnalyticsService interface. The
 * constructor fetches that instance once and keeps it. Opt-out and dispatch-period calls pass
 * straight through to it, and newTracker wraps each created Tracker in a
 * DefaultGoogleAnalyticsTracker.
 */
package com.raltalor.purple.android.app.tracking.googleanalytics;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultGoogleAnalyticsService implements GoogleAnalyticsService {

    private final GoogleAnalytics instance;

    public DefaultGoogleAnalyticsService(Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        // getInstance returns the process-wide GoogleAnalytics object, so every service built here
        // shares one opt-out flag and one dispatch period.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) application);
        Intrinsics.checkExpressionValueIsNotNull((Object) analytics, "GoogleAnalytics.getInstance(application)");
        this.instance = analytics;
    }

    @Override
    public void setAppOptOut(boolean optOut) {
        this.instance.setAppOptOut(optOut);
    }

    @Override
    public void setLocalDispatchPeriod(int dispatchPeriod) {
        this.instance.setLocalDispatchPeriod(dispatchPeriod);
    }

    @Override
    public GoogleAnalyticsTracker newTracker(String trackingId) {
        Intrinsics.checkParameterIsNotNull(trackingId, "trackingId");
        // Each call creates a new Tracker and nothing caches it, so the caller must keep the
        // returned wrapper.
        Tracker tracker = this.instance.newTracker(trackingId);
        Intrinsics.checkExpressionValueIsNotNull((Object) tracker, "instance.newTracker(trackingId)");
        return new DefaultGoogleAnalyticsTracker(tracker);
    }
}
