package com.raltalor.purple.android.app.tracking;

import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

/**
 * A tracking provider. The {@link TrackingManager} creates one for each class named in
 * {@code R.array.app_tracking_services} and hands it the events, views, purchases and attributes that its
 * provider config (found under {@link #getName()}) enables.
 */
public interface Tracker {

    /**
     * @return the key of this tracker's provider config in the tracking config
     */
    String getName();

    /**
     * @return the version of the tracking library, shown in the app info
     */
    String getVersion();

    /**
     * Called once after the tracker was created.
     */
    void init();

    void trackEvent(TrackActionEvent event, EventConfig config);

    void trackView(TrackViewEvent event, EventConfig config);

    void trackPurchase(TrackPurchaseEvent event, EventConfig config);

    void setAttribute(String key, String name, String value);

    void setFlag(String key, String name, boolean value);

    /**
     * Called with the intent that started the app (e.g. an install referrer).
     */
    void trackIntent(Intent intent);

    /**
     * Called with a deep link the app was opened with.
     */
    void trackUri(Uri uri);

    /**
     * @return the open-source notices of the tracking library, listed on the About screen (none by default)
     */
    default java.util.Collection<de.psdev.licensesdialog.model.Notice> getLicenses() {
        return java.util.Collections.emptyList();
    }
}
