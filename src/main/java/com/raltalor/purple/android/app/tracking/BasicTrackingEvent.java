/*
 * An event with a fixed key and string parameters added after construction, exposed only through a
 * read-only live view. Adding a repeated key replaces its value.
 */
package com.raltalor.purple.android.app.tracking;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BasicTrackingEvent implements TrackingEvent {

    private final String key;
    private final Map<String, String> optionalParameters;

    public BasicTrackingEvent(final String key) {
        this.key = key;
        optionalParameters = new HashMap<String, String>();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Map<String, String> getOptionalParameters() {
        return Collections.unmodifiableMap(optionalParameters);
    }

    /**
     * Final, so subclasses cannot change how parameters are stored.
     */
    public final void addOptionalParameter(final String key, final String value) {
        optionalParameters.put(key, value);
    }
}
