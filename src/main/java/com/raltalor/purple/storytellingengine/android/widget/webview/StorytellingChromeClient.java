/*
 * Connects a StorytellingWebView's browser-chrome events to the storytelling engine: popup
 * windows, fullscreen custom views and console output. A request for a new window gets a fresh
 * WebView whose client passes the popup's URL to handleUrl. handleUrl turns an http(s) URL into a
 * modal internal web action and any other non-file URL into a value action, both run by the web
 * view's controller. onShowCustomView and onHideCustomView share the three package fields: show
 * places a black full-screen container over the activity content and records the view and
 * callback, and hide reverses each of those steps.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.util.UrlUtils;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorytellingChromeClient extends WebChromeClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(StorytellingChromeClient.class);
    private final StorytellingWebView webView;

    /**
     * These three fields are set together in onShowCustomView and cleared in onHideCustomView;
     * customView being non-null is what marks a fullscreen view as showing.
     */
    FrameLayout customViewContainer;
    View customView;
    CustomViewCallback customViewCallback;

    public StorytellingChromeClient(StorytellingWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new WebView is not added to any layout here; it exists so its client can catch the
        // popup's URL load and pass it to handleUrl.
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {

            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        // The platform supplies a WebViewTransport in resultMsg.obj; setting the WebView and
        // sending the message hands the new view back to the opener, and returning true reports
        // that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time: a second request is declined at once by telling its own
        // callback that the view is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The container goes into the activity's content frame found through the web view's root
        // view, so it covers the whole content area rather than just the web view.
        ViewGroup top = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customViewContainer = new FrameLayout(webView.getContext());
        customViewContainer.setLayoutParams(params);
        customViewContainer.setBackgroundResource(android.R.color.black);
        customViewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
        top.addView(customViewContainer, ViewGroup.LayoutParams.MATCH_PARENT);

        top.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        customView = view;
        customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }

        ViewGroup top = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
        top.removeView(customViewContainer);
        // Restores the system UI flags that onShowCustomView changed to fullscreen.
        top.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        customViewContainer = null;

        customView = null;

        // Tells the web content that fullscreen ended, after the views are removed; nulling the
        // callback makes it fire at most once per show.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LOGGER.debug("onConsoleMessage: {} [{}:{}]", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        // Returning true marks the message as handled, so it goes only to the debug log.
        return true;
    }

    /**
     * Returns true when the URL was consumed as an engine action and false to let the caller load
     * it. An https URL becomes a cacheable modal in-app page with progress shown, a tel: URL
     * becomes a value action, and a file URL returns false.
     */
    boolean handleUrl(String url) {
        if (UrlUtils.isHttpUrl(url)) {
            STOpenWebUrlAction webUrlAction = new STOpenWebUrlAction();
            webUrlAction.setTarget(STOpenWebUrlAction.Target.INTERNAL);
            webUrlAction.setMode(STOpenWebUrlAction.Mode.MODAL);
            webUrlAction.setCacheable(true);
            webUrlAction.setShowProgress(true);
            webUrlAction.setUrl(url);
            webView.getController().runAction(webUrlAction);
            return true;
        } else if (!UrlUtils.isFileUrl(url)) {
            ValueAction action = new ValueAction();
            action.setValue(url);
            webView.getController().runAction(action);
            return true;
        }

        return false;
    }
}
