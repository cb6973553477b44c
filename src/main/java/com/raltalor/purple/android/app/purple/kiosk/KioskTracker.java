package com.raltalor.purple.android.app.purple.kiosk;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;

/**
 * The kiosk's event bus as the app gives it to the kiosk module: events go to the bus's subscribers as on any
 * kiosk bus, and the tracking events among them (the kiosk posts most of them, e.g. the issue opened, the
 * publication viewed) also go to the app's {@link TrackingManager}: action, view and purchase events by their kind,
 * attributes as tracking attributes, properties as tracking flags.
 */
public class KioskTracker extends KioskEventBusImpl {

    private final TrackingManager trackingManager;

    public KioskTracker(TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
    }

    @Override
    public void post(Object event) {
        if (event instanceof TrackActionEvent) {
            trackingManager.trackEvent((TrackActionEvent) event);
        }
        if (event instanceof TrackViewEvent) {
            trackingManager.trackView((TrackViewEvent) event);
        }
        if (event instanceof TrackPurchaseEvent) {
            trackingManager.trackPurchase((TrackPurchaseEvent) event);
        }
        super.post(event);
    }

    @Override
    public void track(String key, String value) {
        trackingManager.setAttribute(key, value);
        super.track(key, value);
    }

    @Override
    public void setProperty(String key, boolean value) {
        trackingManager.setFlag(key, value);
        super.setProperty(key, value);
    }

    @Override
    public void store(String key, boolean value) {
        trackingManager.setFlag(key, value);
        super.store(key, value);
    }
}
