package com.raltalor.purple.android.app.tracking.view;

import com.raltalor.purple.android.app.tracking.TrackingEvent;

/**
 * View tracking event
 * <p>
 * View tracking can be used to track (virtual) views like screen views or non UI
 * (background) views.
 */
public interface TrackViewEvent extends TrackingEvent {
}
