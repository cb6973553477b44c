package com.raltalor.purple.android.presenter;

import com.raltalor.purple.android.app.tracking.TrackingEvent;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import kotlin.jvm.internal.Intrinsics;

/**
 * The presenter's tracking service (the reader's fragments hold it as {@code trackingService}, the Kotlin sources
 * name its type {@code PresenterTrackingService}): built on the app's {@link TrackingManager}, it hands each
 * presenter event to the manager as an event, a view or a purchase, by the event's type.
 */
public class PresenterScope {

    private final TrackingManager trackingManager;

    public PresenterScope(TrackingManager trackingManager) {
        Intrinsics.checkParameterIsNotNull(trackingManager, "trackingManager");
        this.trackingManager = trackingManager;
    }

    /**
     * Tracks a presenter event.
     *
     * @return false when the event is of no type the tracking manager takes
     */
    public boolean track(TrackingEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (event instanceof TrackActionEvent) {
            trackingManager.trackEvent((TrackActionEvent) event);
        } else if (event instanceof TrackViewEvent) {
            trackingManager.trackView((TrackViewEvent) event);
        } else if (event instanceof TrackPurchaseEvent) {
            trackingManager.trackPurchase((TrackPurchaseEvent) event);
        } else {
            return false;
        }
        return true;
    }
}
