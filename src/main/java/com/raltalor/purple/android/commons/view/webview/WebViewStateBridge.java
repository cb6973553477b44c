package com.raltalor.purple.android.commons.view.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

/**
 * The {@code _state} JavaScript interface of the reader's web views: a page's scripts keep small string values (the
 * state of a quiz, a form, a gallery position, ...) under a key of their own, and find them again when the page is
 * shown anew, also after the app was restarted. The values live in the app's private preferences.
 */
public class WebViewStateBridge {

    static final String PREFERENCES_NAME = "webview_state";

    private final SharedPreferences preferences;

    public WebViewStateBridge(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps a value under the key; a null value removes it.
     */
    @JavascriptInterface
    public void setState(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * @return the value kept under the key, or null
     */
    @JavascriptInterface
    public String getState(String key) {
        return key == null ? null : preferences.getString(key, null);
    }
}
