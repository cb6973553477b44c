/*
 * Contract for tracking intents, URIs, actions, purchases and views, setting attributes and flags,
 * listing trackers, and reporting readiness and whether tracking is enabled.
 */
package com.raltalor.purple.android.app.tracking;

import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import java.util.List;

public interface TrackingManager {

    public void trackIntent(final Intent intent);

    public void trackUri(final Uri uri);

    public void trackEvent(final TrackActionEvent event);

    public void trackPurchase(final TrackPurchaseEvent event);

    public void trackView(final TrackViewEvent event);

    public void setAttribute(final String key, final String value);

    public void setFlag(final String key, final boolean enabled);

    public boolean isReady();

    /**
     * Returns the trackers.
     *
     * @return the trackers
     */
    public List<Tracker> getTrackers();

    /**
     * BaseTrackingService.isTrackingEnabled answers from this method rather than from settings.
     */
    public boolean isTrackingEnabled();
}
