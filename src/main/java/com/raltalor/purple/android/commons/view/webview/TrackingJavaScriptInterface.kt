/*
 * Exposes three tracking calls to JavaScript in a WebView page. Each call builds an event for the
 * given key, copies the JSON optional parameters onto it and hands it to trackingService, and it
 * does nothing while trackingService is null. A parsing failure is only logged, and the event is
 * still tracked with whatever parameters were added before the failure.
 */
package com.raltalor.purple.android.commons.view.webview

import android.webkit.JavascriptInterface
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent
import com.raltalor.purple.android.app.tracking.BasicTrackingEvent
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent
import com.raltalor.purple.android.kiosk.KioskEventBus
import com.raltalor.purple.android.kiosk.events.action.KioskTrackActionEvent
import com.raltalor.purple.android.kiosk.events.purchase.KioskTrackPurchaseEvent
import com.raltalor.purple.android.kiosk.analytics.view.KioskTrackViewEvent
import mu.KLogging
import org.json.JSONObject
import java.util.Locale

/**
 * Injects methods for event tracking that can be called from HTML content in a WebView.
 */
class TrackingJavaScriptInterface {

    /**
     * Must be set before the page calls in, because every call made while this is null is dropped.
     */
    var trackingService: KioskEventBus? = null

    @Suppress("unused")
    @JavascriptInterface
    fun trackAction(key: String, optionalParams: String) {
        trackingService?.let {
            val event = HtmlActionEvent(key)
            addOptionalParams(event, optionalParams, key)
            it.track(event)
        }
    }

    @Suppress("unused")
    @JavascriptInterface
    fun trackView(key: String, optionalParams: String) {
        trackingService?.let {
            val event = HtmlViewEvent(key)
            addOptionalParams(event, optionalParams, key)
            it.track(event)
        }
    }

    @Suppress("unused")
    @JavascriptInterface
    fun trackPurchase(key: String, productId: String, price: Double, currencyCode: String, transactionId: String, optionalParams: String) {
        trackingService?.let {
            val event = HtmlPurchaseEvent(key, productId, transactionId, price, currencyCode)
            addOptionalParams(event, optionalParams, key)
            it.track(event)
        }
    }

    /**
     * Keys are upper-cased with Locale.ROOT so the result does not depend on the device locale;
     * for example, {"page":"home"} adds PAGE=home. Any exception, such as invalid JSON or a value
     * that getString rejects, is caught here, so a malformed argument from the page only produces
     * a warning.
     */
    private fun addOptionalParams(event: BasicTrackingEvent, optionalParams: String, key: String) {
        try {
            val optionalParamsJson = JSONObject(optionalParams)
            optionalParamsJson.keys().forEach {
                event.addOptionalParameter(it.toUpperCase(Locale.ROOT), optionalParamsJson.getString(it))
            }
        } catch (e: Exception) {
            logger.warn { "Error tracking event for key $key with params $optionalParams" }
        }
    }

    /**
     * Each nested event type is both a kiosk event and an app tracking type, and through its
     * parents it is a BasicTrackingEvent, so one object can carry parameters and also be passed to
     * track.
     */
    class HtmlViewEvent(eventKey: String) : KioskTrackViewEvent(eventKey), TrackViewEvent

    class HtmlActionEvent(eventKey: String) : KioskTrackActionEvent(eventKey), TrackActionEvent

    class HtmlPurchaseEvent(
        eventKey: String,
        productId: String,
        transactionId: String,
        price: Double,
        currencyCode: String
    ) : KioskTrackPurchaseEvent(eventKey, productId, transactionId, price, currencyCode), TrackPurchaseEvent

    companion object : KLogging()
}
