package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;

import com.raltalor.purple.android.commons.bundle.ContentBundle;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@code _issue} JavaScript interface of the reader's pages: the issue's pages and its table of contents, as
 * JSON arrays (the shapes of {@link BundleJsonKt}), so that a page's scripts can list or link the other pages.
 */
public class IssueHandler {

    private static final Logger LOG = LoggerFactory.getLogger(IssueHandler.class);

    private final ContentBundle contentBundle;

    public IssueHandler(ContentBundle contentBundle) {
        this.contentBundle = contentBundle;
    }

    /**
     * @return the pages of the issue in reading order, a JSON array; "[]" when they can't be read
     */
    @JavascriptInterface
    public String getPages() {
        try {
            return BundleJsonKt.getPagesJsonArray(contentBundle).toString();
        } catch (JSONException e) {
            LOG.warn("Could not write the pages of the issue: {}", e.getMessage(), e);
            return "[]";
        }
    }

    /**
     * @return the table of contents of the issue, a JSON array; "[]" when it can't be read
     */
    @JavascriptInterface
    public String getToc() {
        try {
            return BundleJsonKt.getTocJsonArray(contentBundle).toString();
        } catch (JSONException e) {
            LOG.warn("Could not write the table of contents of the issue: {}", e.getMessage(), e);
            return "[]";
        }
    }
}
