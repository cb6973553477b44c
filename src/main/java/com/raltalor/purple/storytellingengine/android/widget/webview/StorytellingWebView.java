/*
 * Hosts one web view child, sizes it to the widget model and the controller's scale, and applies
 * settings, cookies and script bridges. Pages report their size back through the "_enginewebview"
 * bridge; this leads to a zoom script that is run through evaluateJs. pause saves the page state
 * and blanks it, resume restores it, and release tears the child down; a later loadUrl then builds
 * a new one through initWebView. Touch handling depends on the loaded flag and on the bridge's
 * down notice. The parent's right to intercept is restored when the gesture ends.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorytellingWebView extends ViewGroup implements View.OnTouchListener, WidgetView<StorytellingWebWidget, WebViewController> {

    static {
        // Runs once when the class loads, before any instance here creates its web view.
        CookieManager.setAcceptFileSchemeCookies(true);
    }

    static final Logger logger = LoggerFactory.getLogger(StorytellingWebView.class);

    public interface PageLoadListener {
        void onPageLoaded();
    }

    private final WebViewController controller;

    private final JavascriptLoader javascriptLoader;

    private final List<Object> jsInterfaces = new ArrayList<>();

    private final ScriptBridge jsBridge;

    /**
     * Package-private; in this file only release writes it, setting it to false. Touch handling
     * and dimension queries are skipped while it is false.
     */
    boolean loaded;

    /**
     * Replaced by initWebView when loadUrl runs after a release.
     */
    private GuardedWebView webView;

    /**
     * Null after release; loadUrl uses this as its signal to rebuild the web view.
     */
    private StorytellingChromeClient chromeClient;

    private Drawable foregroundDrawable;

    private boolean paused;

    private final Set<PageLoadListener> pageLoadListeners;

    /**
     * Written by the bridge after each dimension report and read by disallowParentIntercept.
     */
    boolean horizontallyScrollable;

    /**
     * Non-null means a page was saved by pause and will be restored by the next resume.
     */
    private Bundle webViewState;

    private String initialUrl;

    private ShadowDrawable shadowDrawable;

    /**
     * Set before a pause to keep the page loaded through it; resume clears it, so it covers only
     * the next pause.
     */
    private boolean preventUnload;

    @Override
    public WebViewController getController() {
        return controller;
    }

    public StorytellingWebView(Context context, WebViewController controller) {
        super(context);
        this.controller = controller;
        javascriptLoader = (JavascriptLoader) controller.getStorytelling().getAttribute("javascriptManager");
        // The bridge and loader must be assigned before initWebView, which registers the bridge
        // and passes the loader to the web view client.
        jsBridge = new ScriptBridge(StorytellingWebView.this);
        initWebView();
        pageLoadListeners = new HashSet<>();
        // Before Lollipop the sync manager must exist, because pause and resume call getInstance
        // on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext());
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The view reports it can scroll if either the page or the controller's swipe handling can
        // move that way.
        return webView.canScrollVertically(direction) || controller.hasVerticalSwipe(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return webView.canScrollHorizontally(direction) || controller.hasHorizontalSwipe(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return controller.onInterceptTouchEvent(this, ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowDrawable != null) {
            // Bounds are reset on every draw so the drawable follows size changes.
            shadowDrawable.setBounds(0, 0, getWidth(), getHeight());
            shadowDrawable.draw(canvas);
        }

        super.onDraw(canvas);
        if (foregroundDrawable != null) {
            Drawable drawable = foregroundDrawable;
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // The controller is told the new size first; then a loaded page is asked to report its
        // content size.
        controller.onLayout(w, h, oldWidth, oldHeight);
        updateDimensions();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only audio is paused here; the page stays loaded.
        if (visibility == GONE) {
            pauseMedia();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detach while active keeps the web view; only a paused one is released.
        if (paused) {
            // release the paused webView when detached
            release(webView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        StorytellingWebWidget model = getModel();
        float scale = controller.getScale();
        int modelWidth = model.getWidth();
        int modelHeight = model.getHeight();
        // In full-screen mode without keep-alive, the child is laid out at the parent's width and
        // scaled down about its top-left corner. Example: 540x960 inside a 1080 parent gives a
        // 1080x1920 layout at scale 0.5.
        if (model.getLayoutMode() == LayoutMode.MATCH_PARENT) {
            final int width = r - l;
            final int height = b - t;
            if (model.isKeepAlive()) {
                webView.layout(0, 0, width, height);
            } else {
                int adjustedWidth = model.getParent().getWidth();
                int adjustedHeight = height * adjustedWidth / width;
                float fullScreenScale = (float) width / adjustedWidth;
                webView.layout(0, 0, adjustedWidth, adjustedHeight);
                webView.setPivotX(0);
                webView.setPivotY(0);
                webView.setScaleX(fullScreenScale);
                webView.setScaleY(fullScreenScale);
            }
        } else {
            if (model.isKeepAlive()) {
                // Keep-alive sizes the child at the scaled size instead of scaling the view, so
                // the page lays out at real pixels.
                webView.layout(0, 0, (int) (modelWidth * scale), (int) (modelHeight * scale));
            } else {
                webView.layout(0, 0, modelWidth, modelHeight);
                webView.setPivotX(0);
                webView.setPivotY(0);
                webView.setScaleX(scale);
                webView.setScaleY(scale);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller decides this view's size. The child is then measured with the same four
        // cases onLayout uses, so measured and laid-out sizes agree.
        int[] measurements = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurements[0], measurements[1]);
        StorytellingWebWidget model = getModel();
        if (model.getLayoutMode() == LayoutMode.MATCH_PARENT) {
            if (model.isKeepAlive()) {
                webView.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                // Example: specs 540x960 with a parent width of 1080 give a ratio of about 1.78
                // and exact specs of 1080x1920.
                float aspectRatio = MeasureSpec.getSize(heightMeasureSpec) / (float) widthSpecSize;
                int adjustedViewWidth = model.getParent().getWidth();
                int widthSpec = MeasureSpec.makeMeasureSpec(adjustedViewWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec((int) (adjustedViewWidth * aspectRatio), MeasureSpec.EXACTLY);
                webView.measure(widthSpec, heightSpec);
            }
        } else if (model.isKeepAlive()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(measurements[0], MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(measurements[1], MeasureSpec.EXACTLY);
            webView.measure(widthSpec, heightSpec);
        } else {
            int widthSpec = MeasureSpec.makeMeasureSpec(model.getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(model.getHeight(), MeasureSpec.EXACTLY);
            webView.measure(widthSpec, heightSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are ignored until the page has loaded.
        return loaded && super.onTouchEvent(ev);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (getBackground() instanceof ShadowLayerDrawable) {
            ShadowDrawable shadow = ((ShadowLayerDrawable) getBackground()).getShadow();
            if (shadow != null) {
                // The shadow shows only at full opacity and is hidden while the view is
                // translucent.
                shadow.setVisible(alpha >= 1.0f, false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // At the end of a gesture, parent interception is allowed again, undoing
        // disallowParentIntercept. Returning false lets the web view still handle the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    @Override
    public StorytellingWebWidget getModel() {
        return (StorytellingWebWidget) controller.getWidget();
    }

    @Override
    public void setForegroundDrawable(Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    public void loadUrl(String url) {
        // Loading the blank page releases the web view rather than navigating.
        if ("about:blank".equals(url)) {
            release(webView);
        } else {
            // A null client means release ran, so a new web view is built before loading.
            if (chromeClient == null) {
                initWebView();
            }
            webView.loadUrl(url);
        }
    }

    public void resume() {
        // The saved state is used once and then dropped, so a later pause can save again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (webViewState != null) {
                webView.restoreState(webViewState);
                webViewState = null;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
        webView.onResume();
        paused = false;
        preventUnload = false;
    }

    public void pauseMedia() {
        // Sent through evaluateJs, so it is skipped while the page is blank.
        evaluateJs("document.querySelectorAll('audio').forEach(function(element) { element.pause(); });");
    }

    public void pause() {
        paused = true;
        // preventUnload stops unloading the state of the page
        if (!preventUnload) {
            // save the page state and unload the page
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Saves only when nothing is already saved, so repeated pauses keep the first
                // state. The page is then blanked to unload it. Before KitKat the page stays
                // loaded.
                if (webViewState == null) {
                    webViewState = new Bundle();
                    webView.saveState(webViewState);
                    webView.loadUrl("about:blank");
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().stopSync();
            }
        }
        webView.onPause();
    }

    public void addPageLoadListener(PageLoadListener pageLoadListener) {
        pageLoadListeners.add(pageLoadListener);
    }

    public void removePageLoadListener(PageLoadListener pageLoadListener) {
        pageLoadListeners.remove(pageLoadListener);
    }

    public void setInitialUrl(String initialUrl) {
        this.initialUrl = initialUrl;
    }

    public String getInitialUrl() {
        return initialUrl;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setShadowDrawable(ShadowDrawable shadowLayerDrawable) {
        if (shadowDrawable != null) {
            // The old drawable is detached so it no longer invalidates this view.
            shadowDrawable.setCallback(null);
        }
        shadowDrawable = shadowLayerDrawable;
        if (shadowDrawable != null) {
            shadowDrawable.setCallback(this);
        }
    }

    public ShadowDrawable getShadowDrawable() {
        return shadowDrawable;
    }

    public boolean hasCustomView() {
        if (chromeClient != null) {
            return chromeClient.customView != null;
        }
        return false;
    }

    public void setPreventUnload(boolean preventUnload) {
        this.preventUnload = preventUnload;
    }

    protected void updateDimensions() {
        if (loaded) {
            // The page reads its root element's scroll size and passes it to the bridge's
            // setDimension.
            String source = "" +
                    "(function () {\n" +
                    "    var htmlElement = document.getElementsByTagName('html')[0];\n" +
                    "    window._enginewebview.setDimension(htmlElement.scrollWidth, htmlElement.scrollHeight);\n" +
                    "})();";
            evaluateJs(source);
        }
    }

    protected void disallowParentIntercept() {
        // Blocks parent interception only when the page cannot scroll sideways.
        if (!horizontallyScrollable) {
            requestDisallowInterceptTouchEvent(true);
        }
    }

    Set<PageLoadListener> getPageLoadListeners() {
        // Callers get a read-only view that still reflects later changes to the set.
        return Collections.unmodifiableSet(pageLoadListeners);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        // A new child on every call; release removed all views before, so there is only one.
        webView = new GuardedWebView(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webView.setOnTouchListener(this);
        if (getModel().isKeepAlive()) {
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(webView, new LayoutParams(getModel().getWidth(), getModel().getHeight()));
            webView.measure(getModel().getWidth(), getModel().getHeight());
        }
        chromeClient = new StorytellingChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new StorytellingWebViewClient(this, javascriptLoader));
        // Downloads are passed to the chrome client as a URL.
        webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimetype,
                                     long contentLength) -> onDownloadStart(url, userAgent, contentDisposition,
                        mimetype, contentLength));

        // JavaScript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(true);
        StorytellingWebWidget model = getModel();
        boolean keepAlive = model.isKeepAlive();
        // Initialized widgets without keep-alive use overview mode with a wide viewport, fitting
        // the page to the view. Keep-alive uses a wide viewport at 100% scale. All other cases use
        // neither, at 100% scale.
        if (model.isInitialized() && !keepAlive) {
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        } else {
            if (keepAlive) {
                settings.setLoadWithOverviewMode(false);
                settings.setUseWideViewPort(true);
                webView.setInitialScale(100);
            } else {
                settings.setLoadWithOverviewMode(false);
                settings.setUseWideViewPort(false);
                webView.setInitialScale(100);
            }
        }
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // The name must match the object used by the script in updateDimensions.
        webView.addJavascriptInterface(jsBridge, "_enginewebview");

        // Java <-> JavaScript bridge
        for (Map.Entry<String, JsInterfaceFactory> entry : controller.getStorytelling().getConfig()
                .getWebViews().entrySet()) {
            // Each configured factory makes an interface for this web view. It is also recorded so
            // that release can close those that are Closeable.
            Object jsInterface = entry.getValue().get(webView);
            webView.addJavascriptInterface(jsInterface, entry.getKey());
            jsInterfaces.add(jsInterface);
        }

        // Printing
        webView.addJavascriptInterface(new WebViewPrinter(webView, this), "_print");

        // Allow file access.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // A transparent background lets the shadow and parent show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // downloads are handed to the chrome client as a url
        chromeClient.handleUrl(url);
    }

    protected void evaluateJs(String source) {
        // Scripts are dropped while the page is blank. From KitKat on, evaluateJavascript is used;
        // before that, the script is loaded as a javascript: URL.
        if ("about:blank".equals(webView.getUrl())) {
            // js can hardly be evaluated when webview is empty
            logger.debug("ignoring js because webView is not loaded");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(source, null);
        } else {
            webView.loadUrl(String.format("javascript:%s", source));
        }
    }

    private void release(WebView webView) {
        // Removes exactly the names initWebView registered: the bridge, each configured key and
        // "_print".
        webView.removeJavascriptInterface("_enginewebview");
        for (Map.Entry<String, JsInterfaceFactory> entry : controller.getStorytelling().getConfig()
                .getWebViews().entrySet()) {
            webView.removeJavascriptInterface(entry.getKey());
        }
        webView.removeJavascriptInterface("_print");

        // Iterates over a copy before clearing the list.
        List<Object> jsIfcsCopy = new ArrayList<>(jsInterfaces);
        for (Object jsIfc : jsIfcsCopy) {
            if (jsIfc instanceof Closeable) {
                IOUtils.closeQuietly((Closeable) jsIfc);
            }
        }
        jsInterfaces.clear();

        webView.setOnTouchListener(null);

        webView.removeAllViews();
        removeAllViews();
        webView.loadUrl("about:blank");
        // New default clients replace the engine's clients, so the old ones get no more callbacks
        // from this web view.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        chromeClient = null;
        loaded = false;
        // After this, loadUrl sees a null client and rebuilds; until then the field still points
        // to the old child.
        controller.setVisible(false);
    }

    /**
     * A static class holding an explicit owner, exposed to page scripts as "_enginewebview".
     */
    private static class ScriptBridge {

        private final StorytellingWebView owner;

        ScriptBridge(StorytellingWebView owner) {
            this.owner = owner;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setDimension(String widthString, String heightString) {
            // Parse errors and other exceptions are logged at debug level, so a bad report is
            // ignored.
            try {
                int scrollWidth = Integer.parseInt(widthString);
                int scrollHeight = Integer.parseInt(heightString);
                WebView webView = owner.getWebView();
                StorytellingWebWidget model = owner.getModel();
                // The page counts as scrollable sideways if it can move in either direction.
                owner.horizontallyScrollable = webView.canScrollHorizontally(-1) || webView.canScrollHorizontally(1);

                boolean initialized = model.isInitialized();
                // Zoom applies only in the overview-mode case set up in initWebView. Sizes are
                // read here, but the zoom is posted to the view's thread because bridge calls
                // arrive off it.
                if (!model.isKeepAlive() && initialized) {
                    int storytellingWebViewWidth = webView.getWidth();
                    int storytellingWebViewHeight = webView.getHeight();
                    owner.post(() -> updateZoom(scrollWidth, storytellingWebViewWidth, scrollHeight,
                            storytellingWebViewHeight));
                }
            } catch (Exception e) {
                logger.debug("Error during setDimension: {}", e.getMessage());
            }
        }

        private void updateZoom(int scrollWidth, int storytellingWebViewWidth, int scrollHeight,
                                int storytellingWebViewHeight) {
            float ratioWidth;
            float ratioHeight;
            // A zero content size gives a ratio of 1 and avoids division by zero.
            if (scrollWidth == 0) {
                ratioWidth = 1;
            } else {
                ratioWidth = storytellingWebViewWidth / ((float) scrollWidth);
            }
            if (scrollHeight == 0) {
                ratioHeight = 1;
            } else {
                ratioHeight = storytellingWebViewHeight / ((float) scrollHeight);
            }
            // The smaller ratio makes the page fit both ways. Example: a 540x960 view with
            // 1080x1200 content gives min(0.5, 0.8) = 0.5. The fixed locale keeps a dot as the
            // decimal separator.
            float ratio = Math.min(ratioWidth, ratioHeight);
            String script = String.format(Locale.ENGLISH,
                    "(function() {\n" +
                            "    document.body.style.zoom = %f;\n" +
                            "})();",
                    ratio);
            owner.evaluateJs(script);
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void downConsumed() {
            // Called by the page when it handles a touch-down, so the parent stops intercepting
            // unless the page scrolls sideways.
            owner.disallowParentIntercept();
        }
    }

    /**
     * Ignores touches while there is no URL or only the blank page is shown.
     */
    static class GuardedWebView extends WebView {

        GuardedWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return getUrl() != null
                    && !"about:blank".equals(getUrl())
                    && super.onTouchEvent(event);
        }

    }

}
