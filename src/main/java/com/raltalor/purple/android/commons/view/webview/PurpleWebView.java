package com.raltalor.purple.android.commons.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raltalor.purple.android.kiosk.KioskApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's web view. Pages talk to the app through the JavaScript interfaces it is given (e.g. the storefront's
 * {@link StorefrontJavaScriptInterface}); the app answers them by running their callbacks in the page with
 * {@link #executeJavaScript(String)}.
 */
public class PurpleWebView extends WebView {

    /** The name under which pages find the {@link MetadataBridge}. */
    public static final String METADATA_INTERFACE = "_metadata";

    /** The name under which pages ask to close the web view ({@code _browser.close()}). */
    public static final String BROWSER_INTERFACE = "_browser";

    /** The name under which pages of a kiosk buy and subscribe ({@link StoreBridge}, {@code window.purple.store}). */
    public static final String STORE_INTERFACE = "_store";

    /** The name under which the pages of a kiosk reach its storefront ({@link StorefrontJavaScriptInterface}, {@code window.purple.storefront}). */
    public static final String STOREFRONT_INTERFACE = "_storefront";

    private final List<WebViewCallback> callbacks = new CopyOnWriteArrayList<>();

    private MetadataBridge metadataBridge;

    private KioskApplication kioskContext;

    private StorefrontJavaScriptInterface storefront;

    private DisplayMode displayMode = DisplayMode.EMBEDDED;

    public PurpleWebView(Context context) {
        super(context);
    }

    public PurpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PurpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs a script in the loaded page, on the main thread (the web view only runs scripts there).
     *
     * @param script the JavaScript to run
     */
    @SuppressLint("NewApi")
    public void executeJavaScript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(() -> evaluateJavascript(script, null));
        }
    }

    /**
     * Readies the web view for the app's pages: scripts, DOM storage and file access on, and the app's JavaScript
     * interfaces {@code _metadata} (the page's metadata), {@code _app} (the app's id and version), {@code _state}
     * (page state kept across starts) and {@code _browser} (a page closes its screen with {@code _browser.close()},
     * which reaches the {@link WebViewCallback}s).
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(getMetadataJavaScriptInterface(), METADATA_INTERFACE);
        addJavascriptInterface(new AppJavaScriptInterface(this), "_app");
        addJavascriptInterface(new WebViewStateBridge(getContext()), "_state");
        addJavascriptInterface(new BrowserInterface(), BROWSER_INTERFACE);
    }

    /**
     * Tells the page how it is shown: the display mode and which bars and controls it has. The page reads them from
     * its metadata under the action URL's query names {@code display_mode}, {@code title_bar}, {@code controls} and
     * {@code status_bar}.
     */
    public void configure(DisplayMode displayMode, boolean showTitleBar, boolean showControls, boolean showStatusBar) {
        this.displayMode = displayMode != null ? displayMode : DisplayMode.EMBEDDED;
        MetadataBridge bridge = getMetadataJavaScriptInterface();
        bridge.putMetadata("display_mode", this.displayMode.toString());
        bridge.putMetadata("title_bar", String.valueOf(showTitleBar));
        bridge.putMetadata("controls", String.valueOf(showControls));
        bridge.putMetadata("status_bar", String.valueOf(showStatusBar));
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * @return the {@code _metadata} interface of this web view, to put the values its page can ask for
     */
    public MetadataBridge getMetadataJavaScriptInterface() {
        if (metadataBridge == null) {
            metadataBridge = new MetadataBridge(null);
        }
        return metadataBridge;
    }

    /**
     * The kiosk the shown pages belong to (their {@code purple-content://} issues and storefront): its storefront is
     * the pages' {@code _storefront} interface (catalog, issue states, downloads, pages, TOC, articles), released when
     * the web view leaves its window, and its store their {@code _store} interface (purchases, subscriptions, codes
     * and prices).
     */
    @SuppressLint("AddJavascriptInterface")
    public void setKioskContext(KioskApplication kioskContext) {
        this.kioskContext = kioskContext;
        if (kioskContext != null) {
            StorefrontJavaScriptInterface storefront = new StorefrontJavaScriptInterface(this);
            storefront.setKioskContext(kioskContext);
            storefront.setPurchasesManager(kioskContext.getStore());
            storefront.setDownloadManager(kioskContext.getStorage());
            storefront.setConnectivity(kioskContext.getConnectivity());
            addJavascriptInterface(storefront, STOREFRONT_INTERFACE);
            this.storefront = storefront;
            if (kioskContext.getStore() != null) {
                StoreBridge storeBridge = new StoreBridge(this);
                storeBridge.setBillingManager(kioskContext.getStore());
                addJavascriptInterface(storeBridge, STORE_INTERFACE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (storefront != null) {
            storefront.release();
            storefront = null;
        }
        super.onDetachedFromWindow();
    }

    public KioskApplication getKioskContext() {
        return kioskContext;
    }

    public void addCallback(WebViewCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(WebViewCallback callback) {
        callbacks.remove(callback);
    }

    /** Tells the callbacks that the page is done with this web view (it asked to close). */
    public void notifyFinished() {
        for (WebViewCallback callback : callbacks) {
            callback.onFinished();
        }
    }

    /** The host screen became visible: the page runs again. */
    public void onHostStart() {
        onResume();
    }

    /** The host screen is in front: the page's timers run. */
    public void onHostResume() {
        resumeTimers();
    }

    /** The host screen left the front: the page's timers stop. */
    public void onHostPause() {
        pauseTimers();
    }

    /** The host screen is hidden: the page is paused (no scripts, no media). */
    public void onHostStop() {
        onPause();
    }

    /**
     * Restores the history saved with {@link #saveState(Bundle)}; without a saved state there is nothing to restore
     * and the answer is null (as the platform's web view answers).
     */
    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        if (inState == null) {
            return null;
        }
        return super.restoreState(inState);
    }

    /** Runs a script in the page (same as {@link #executeJavaScript(String)}). */
    public void runJavaScript(String script) {
        executeJavaScript(script);
    }

    /** The {@code _browser} interface: pages close their screen with it. */
    private final class BrowserInterface {

        @JavascriptInterface
        public void close() {
            post(PurpleWebView.this::notifyFinished);
        }
    }
}
