package com.raltalor.purple.android.app.purple.tracking.action.app;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked by {@code DefaultAppLifecycleService} when the app stops: none of its activities is started.
 */
public class AppStoppedTrackingEvent extends BasicTrackingEvent implements TrackActionEvent {

    public AppStoppedTrackingEvent() {
        super("APP_STOPPED");
    }
}
