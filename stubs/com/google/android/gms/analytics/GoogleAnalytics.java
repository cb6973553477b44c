/*
 * Stand-in for play-services-analytics' GoogleAnalytics (the served 17.0.0 AAR needs play-services-analytics-impl,
 * which no registry serves here). Only the members the app's Google Analytics tracker calls. Hits are kept on the
 * device in a local store; nothing is ever sent to Google's collection server.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private final List<Map<String, String>> hits = new ArrayList<>();

    private boolean appOptOut;

    private int localDispatchPeriod = 1800;

    private String installReferrer;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new GoogleAnalytics(appContext);
        }
        return instance;
    }

    /** While opted out, trackers drop their hits. */
    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
        if (optOut) {
            synchronized (hits) {
                hits.clear();
            }
        }
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /** Seconds between dispatches of the local hit store (kept for the record: the stand-in never dispatches). */
    public void setLocalDispatchPeriod(int dispatchPeriod) {
        this.localDispatchPeriod = dispatchPeriod;
    }

    public int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** The hits the trackers stored on the device, oldest first. */
    public List<Map<String, String>> getStoredHits() {
        synchronized (hits) {
            return Collections.unmodifiableList(new ArrayList<>(hits));
        }
    }

    void store(Map<String, String> hit) {
        if (appOptOut) {
            return;
        }
        synchronized (hits) {
            hits.add(hit);
        }
    }

    void setInstallReferrer(String referrer) {
        this.installReferrer = referrer;
    }

    /** The install referrer not yet sent with a hit; handed out once. */
    String takeInstallReferrer() {
        String referrer = installReferrer;
        installReferrer = null;
        return referrer;
    }
}
