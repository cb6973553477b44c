package com.raltalor.purple.android.app.purple.tracking.action.app;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked by {@code DefaultAppLifecycleService} when the app comes up: its first activity is created (after the splash screen).
 */
public class AppStartedTrackingEvent extends BasicTrackingEvent implements TrackActionEvent {

    public AppStartedTrackingEvent() {
        super("APP_STARTED");
    }
}
