package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;

import com.raltalor.purple.android.app.metadata.MetadataManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@code _metadata} JavaScript interface of the app's web views and storytelling pages: the scripts of a page
 * ask it for metadata by key. The values put for this page (page id, alias, title, index, file name, the extras a
 * caller hands on) come first; any other key is resolved by the app's {@link MetadataManager} (device id, app info,
 * entitlement data, ...).
 */
public class MetadataBridge {

    private final MetadataManager metadataManager;

    private final Map<String, String> metadata = new HashMap<>();

    /**
     * @param metadataManager
     *         the app's metadata, asked for the keys this page has no value for; may be null (then only the page's
     *         own values are known)
     */
    public MetadataBridge(MetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

    /**
     * Sets a value for this page; a null value removes the key.
     */
    public void putMetadata(String key, String value) {
        synchronized (metadata) {
            if (value == null) {
                metadata.remove(key);
            } else {
                metadata.put(key, value);
            }
        }
    }

    /**
     * @return the page's value for the key, else the app's, else null
     */
    @JavascriptInterface
    public String getMetadata(String key) {
        if (key == null) {
            return null;
        }
        synchronized (metadata) {
            String value = metadata.get(key);
            if (value != null) {
                return value;
            }
        }
        return metadataManager != null ? metadataManager.resolve(key) : null;
    }
}
