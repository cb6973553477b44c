package com.raltalor.purple.android.commons.view.webview;

import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages and the table of contents of a downloaded issue's bundle as the storefront page reads them (JSON arrays
 * handed to its {@code _onIssuePagesLoaded} and {@code _onIssueTocLoaded} callbacks).
 */
public final class BundleJsonKt {

    private BundleJsonKt() {
    }

    /** The pages of the bundle in reading order: id, alias, page index, number and label, titles and thumbnail. */
    public static JSONArray getPagesJsonArray(ContentBundle bundle) throws JSONException {
        JSONArray pages = new JSONArray();
        if (bundle.getIndex() == null || bundle.getIndex().getContents() == null) {
            return pages;
        }
        for (Content content : bundle.getIndex().getContents()) {
            JSONObject page = new JSONObject();
            page.put("id", content.getId());
            page.putOpt("alias", content.getAlias());
            page.put("pageIndex", content.getPageIndex());
            page.put("pageNumber", content.getPageNumber());
            page.putOpt("pageLabel", content.getPageLabel());
            page.putOpt("thumbnailUrl", content.getThumbnailUrl());
            page.putOpt("sections", toJson(content.getSections()));
            page.putOpt("titles", toJson(content.getTitles()));
            page.putOpt("descriptions", toJson(content.getDescriptions()));
            pages.put(page);
        }
        return pages;
    }

    /** The entries of the bundle's table of contents (navigation {@code toc}, else {@code default}). */
    public static JSONArray getTocJsonArray(ContentBundle bundle) throws JSONException {
        JSONArray entries = new JSONArray();
        Navigation toc = bundle.findNavigationByType("toc");
        if (toc == null) {
            toc = bundle.findNavigationByType("default");
        }
        if (toc == null || toc.getNavigationNodes() == null) {
            return entries;
        }
        for (NavigationNode node : toc.getNavigationNodes()) {
            JSONObject entry = new JSONObject();
            entry.putOpt("pageId", node.getPageId());
            entry.putOpt("pageAlias", node.getPageAlias());
            entry.put("index", node.getIndex());
            entry.putOpt("pageLabel", node.getPageLabel());
            entry.putOpt("targetUrl", node.getTargetUrl());
            entry.putOpt("iconUrl", node.getIconUrl());
            entry.putOpt("shortTitle", node.getShortTitle());
            entry.putOpt("sections", toJson(node.getSections()));
            entry.putOpt("titles", toJson(node.getTitles()));
            entry.putOpt("descriptions", toJson(node.getDescriptions()));
            entries.put(entry);
        }
        return entries;
    }

    /** A localized value by language; the value without a language (the null key) is named {@code default}. */
    private static JSONObject toJson(Map<String, String> values) throws JSONException {
        if (values == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> value : values.entrySet()) {
            json.put(value.getKey() != null ? value.getKey() : "default", value.getValue());
        }
        return json;
    }
}
