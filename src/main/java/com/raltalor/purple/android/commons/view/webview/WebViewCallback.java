/*
 * Single-method callback whose onFinished takes no arguments and returns nothing.
 */
package com.raltalor.purple.android.commons.view.webview;

public interface WebViewCallback {

    void onFinished();

}
