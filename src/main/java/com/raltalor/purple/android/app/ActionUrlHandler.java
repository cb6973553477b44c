package com.raltalor.purple.android.app;

import android.net.Uri;
import android.support.annotation.Keep;

import com.raltalor.purple.android.commons.uri.UriPatterns;

/**
 * Callback interface to react on action urls.
 */
@Keep
public interface ActionUrlHandler extends UriPatterns {

    /**
     * Wraps the uri in an {@link ActionUrl} and handles it.
     * @param url the action url as uri
     */
    default boolean handleActionUrl(Uri url) {
        // Each call wraps the uri in a new ActionUrl. Implementers only supply the ActionUrl
        // overload, and its result is returned unchanged.
        return handleActionUrl(new ActionUrl(url));
    }

    /**
     * Handles action url
     * @param actionUrl to handle.
     * @return true if handled; false if not.
     */
    boolean handleActionUrl(ActionUrl actionUrl);
}
