package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * An action that opens a file of the content (a PDF, an HTML page, ...; its path is resolved against the content):
 * inside the app (as a modal page or embedded in the reader) or in another app of the device, with the options of
 * the in-app browser.
 */
public class STOpenFileAction extends BaseAction {

    /**
     * Where the file opens.
     */
    public enum Target {
        INTERNAL,
        EXTERNAL
    }

    /**
     * How an internal file is shown.
     */
    public enum Mode {
        MODAL,
        EMBEDDED
    }

    private String filePath;

    private Target target = Target.INTERNAL;

    private Mode mode = Mode.MODAL;

    private boolean cacheable;

    private boolean autoClose;

    private boolean showProgress;

    private boolean allowZoom;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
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
        return "STOpenFileAction{" + filePath + ", " + target + ", " + mode + "}";
    }
}
