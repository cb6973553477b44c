package com.raltalor.purple.android.kiosk.events.action;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * An action in the kiosk (or in a kiosk page's HTML) to be tracked, with the key and parameters its subclass gives it.
 */
public class KioskTrackActionEvent extends BasicTrackingEvent implements TrackActionEvent {

    public KioskTrackActionEvent(final String key) {
        super(key);
    }
}
