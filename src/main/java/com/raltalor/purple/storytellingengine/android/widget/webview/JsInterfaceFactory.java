package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.webkit.WebView;

/**
 * Makes the object a web widget's page reaches as a JavaScript interface ({@code _issue}, {@code _app},
 * {@code _tracking}, ...): the engine config maps each interface name to a factory, and every web view of the page
 * gets its own object.
 */
public interface JsInterfaceFactory {

    /**
     * @param webView the web view the interface is added to
     * @return the object whose {@code @JavascriptInterface} methods the page calls
     */
    Object get(WebView webView);
}
