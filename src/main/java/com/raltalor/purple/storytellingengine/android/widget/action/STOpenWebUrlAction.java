package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * An action that opens a web page: inside the app (as a modal page or embedded in the reader) or in the
 * device's browser, with the options of the in-app browser.
 */
public class STOpenWebUrlAction extends BaseAction {

    /**
     * Where the page opens.
     */
    public enum Target {
        INTERNAL,
        EXTERNAL
    }

    /**
     * How an internal page is shown.
     */
    public enum Mode {
        MODAL,
        EMBEDDED
    }

    private String url;

    private Target target = Target.INTERNAL;

    private Mode mode = Mode.MODAL;

    private boolean cacheable;

    private boolean autoClose;

    private boolean showProgress;

    private boolean allowZoom;

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(final Target target) {
        this.target = target;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(final Mode mode) {
        this.mode = mode;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(final boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(final boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(final boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isAllowZoom() {
        return allowZoom;
    }

    public void setAllowZoom(final boolean allowZoom) {
        this.allowZoom = allowZoom;
    }

    @Override
    public String toString() {
        return "STOpenWebUrlAction{" + url + ", " + target + ", " + mode + "}";
    }
}
