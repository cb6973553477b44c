package com.raltalor.purple.android.app;

import android.support.annotation.Keep;

import java.util.Collections;
import java.util.Map;

/**
 * Interface for manager that handles ActionUrl via its {@link ActionUrlHandler}s.
 */
@Keep
@SuppressWarnings("unused")
public interface ActionUrlManager {

    /**
     * Handles the given ActionUrl without additional parameters.
     * @param url The ActionUrl to be handled.
     * @return true if the ActionUrl could be handled, false if not.
     */
    default boolean handleActionUrl(String url) {
        // Passes an immutable empty map, so implementations must not write into the parameters
        // they receive on this path. The result is whatever the two-argument overload returns.
        return handleActionUrl(url, Collections.emptyMap());
    }

    /**
     * Call this to add a custom {@link ActionUrlHandler}.
     * @param handler Your custom {@link ActionUrlHandler} to be added.
     */
    void addActionUrlHandler(ActionUrlHandler handler);

    /**
     * Handles the given ActionUrl with the given parameters.
     * @param url The ActionUrl to be handled.
     * @param parameters Additional params for the ActionUrl.
     * @return true if the ActionUrl could be handled, false if not.
     */
    boolean handleActionUrl(String url, Map<String, String> parameters);

    /**
     * Call this to remove a previously added {@link ActionUrlHandler}.
     * @param handler Your custom {@link ActionUrlHandler} to be removed.
     */
    void removeActionUrlHandler(ActionUrlHandler handler);
}
