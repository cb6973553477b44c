package com.raltalor.purple.android.kiosk.analytics.view;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

/**
 * A view of a kiosk screen (a publication, a channel feed, an issue's preview or purchase screen) to be tracked,
 * with the key and parameters its subclass gives it.
 */
public class KioskTrackViewEvent extends BasicTrackingEvent implements TrackViewEvent {

    public KioskTrackViewEvent(final String key) {
        super(key);
    }
}
