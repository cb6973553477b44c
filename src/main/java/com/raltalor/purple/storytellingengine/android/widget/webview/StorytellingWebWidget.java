/*
 * Holds the settings of one web view widget: the URL to load and the initialized, keepAlive and
 * transparent flags, plus a widget type of "webView". WebViewController reads url and transparent
 * from it. equals and hashCode extend the superclass with url and initialized only, so two widgets
 * that differ only in keepAlive or transparent are equal.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorytellingWebWidget extends STWidget {

    private static final Logger LOGGER = LoggerFactory.getLogger(StorytellingWebWidget.class);

    /**
     * Either an http(s) URL loaded directly or a local reference that WebViewController resolves
     * through the content provider.
     */
    protected String url;

    protected boolean initialized;

    protected boolean keepAlive;

    /**
     * When set, visibility is judged by the preload area around the screen instead of by actual
     * on-screen visibility.
     */
    protected boolean transparent;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StorytellingWebWidget that = (StorytellingWebWidget) o;

        if (initialized != that.initialized) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (initialized ? 1 : 0);
        return result;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isTransparent() {
        return transparent;
    }

    @Override
    public String getWidgetType() {
        return "webView";
    }
}
