package com.raltalor.purple.android.commons.view.webview;

import android.content.res.Resources;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.raltalor.purple.android.app.purple.R;

/**
 * The {@code _app} JavaScript interface of the reader's web views: tells a page's scripts which app shows them (the
 * app id, version, platform and release mode of the app's configuration).
 */
public class AppJavaScriptInterface {

    private final Resources resources;

    public AppJavaScriptInterface(WebView webView) {
        this.resources = webView.getContext().getApplicationContext().getResources();
    }

    @JavascriptInterface
    public String getAppId() {
        return resources.getString(R.string.app_id);
    }

    @JavascriptInterface
    public String getAppVersion() {
        return resources.getString(R.string.app_version);
    }

    @JavascriptInterface
    public String getPlatform() {
        return resources.getString(R.string.platform);
    }

    @JavascriptInterface
    public String getMode() {
        return resources.getString(R.string.mode);
    }
}
