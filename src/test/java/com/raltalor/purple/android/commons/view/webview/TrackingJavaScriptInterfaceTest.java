package com.raltalor.purple.android.commons.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.raltalor.purple.android.app.tracking.TrackingEvent;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * A kiosk page's tracking calls, as its HTML makes them, reach the kiosk's event bus with their parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJavaScriptInterfaceTest {

    private final List<TrackingEvent> tracked = new ArrayList<>();

    @Subscribe
    public void onAction(TrackingJavaScriptInterface.HtmlActionEvent event) {
        tracked.add(event);
    }

    @Subscribe
    public void onPurchase(TrackingJavaScriptInterface.HtmlPurchaseEvent event) {
        tracked.add(event);
    }

    @Test
    public void aPagesActionAndPurchaseAreTrackedWithTheirParameters() {
        KioskEventBusImpl bus = new KioskEventBusImpl();
        bus.register(this);
        TrackingJavaScriptInterface tracking = new TrackingJavaScriptInterface();
        tracking.setTrackingService(bus);

        tracking.trackAction("TEASER_TAPPED", "{\"teaser\": \"spring\"}");
        tracking.trackPurchase("ISSUE_BOUGHT", "news.2", 2.99, "EUR", "t-1", "not json");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, tracked.size());
        assertTrue(tracked.get(0) instanceof TrackActionEvent);
        assertEquals("TEASER_TAPPED", tracked.get(0).getKey());
        assertEquals("spring", tracked.get(0).getOptionalParameters().get("TEASER"));
        TrackPurchaseEvent purchase = (TrackPurchaseEvent) tracked.get(1);
        assertEquals("news.2", purchase.getProductId());
        assertEquals(2.99, purchase.getPrice(), 0.001);
        assertEquals("EUR", purchase.getCurrencyCode());
        // malformed parameters are dropped, the event is still tracked
        assertEquals("2.99", purchase.getOptionalParameters().get("PRICE"));
    }
}
