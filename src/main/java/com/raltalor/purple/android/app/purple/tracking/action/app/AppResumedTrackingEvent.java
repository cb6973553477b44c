package com.raltalor.purple.android.app.purple.tracking.action.app;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * Tracked by {@code DefaultAppLifecycleService} when the app comes back to the foreground.
 */
public class AppResumedTrackingEvent extends BasicTrackingEvent implements TrackActionEvent {

    public AppResumedTrackingEvent() {
        super("APP_RESUMED");
    }
}
