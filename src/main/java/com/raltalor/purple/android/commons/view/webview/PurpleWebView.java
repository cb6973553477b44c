package com.raltalor.purple.android.commons.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view. Pages talk to the app through the JavaScript interfaces it is given (e.g. the storefront's
 * {@link StorefrontJavaScriptInterface}); the app answers them by running their callbacks in the page with
 * {@link #executeJavaScript(String)}.
 */
public class PurpleWebView extends WebView {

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
}
