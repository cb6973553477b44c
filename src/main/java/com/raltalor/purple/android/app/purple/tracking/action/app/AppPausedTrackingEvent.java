package com.raltalor.purple.android.app.purple.tracking.action.app;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked by {@code DefaultAppLifecycleService} when the app goes to the background: none of its activities is resumed.
 */
public class AppPausedTrackingEvent extends BasicTrackingEvent implements TrackActionEvent {

    public AppPausedTrackingEvent() {
        super("APP_PAUSED");
    }
}
