package com.raltalor.purple.android.app;

import android.net.Uri;
import android.support.annotation.Keep;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An action url as handed to the {@link ActionUrlHandler}s: the resolved uri and the additional parameters the caller
 * passed to {@link ActionUrlManager#handleActionUrl(String, Map)}.
 */
@Keep
public class ActionUrl {

    private final Uri uri;

    private final Map<String, String> parameters;

    public ActionUrl(Uri uri) {
        this(uri, Collections.<String, String>emptyMap());
    }

    public ActionUrl(Uri uri, Map<String, String> parameters) {
        this.uri = uri;
        this.parameters = parameters == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(parameters));
    }

    public Uri getUri() {
        return uri;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "ActionUrl{uri=" + uri + ", parameters=" + parameters + '}';
    }
}
