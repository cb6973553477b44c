package com.raltalor.purple.android.app.tracking;

import java.util.Map;

/**
 * An event that should be tracked.
 */
public interface TrackingEvent {

    /**
     * Returns the event key.
     *
     * @return the event key
     */
    public String getKey();

    /**
     * Returns any custom parameters for the event.
     *
     * @return unmodifiable map containing event parameters
     */
    public Map<String, String> getOptionalParameters();
}
