package com.raltalor.purple.android.app.tracking.action;

import com.raltalor.purple.android.app.tracking.TrackingEvent;

/**
 * Action tracking event
 */
public interface TrackActionEvent extends TrackingEvent {
}
