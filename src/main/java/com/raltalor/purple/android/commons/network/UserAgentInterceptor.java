package com.raltalor.purple.android.commons.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor which adds a 'User-Agent' HTTP header to all requests before these get proceeded. Uses a
 * user agent string which was provided in the constructor.
 */
public final class UserAgentInterceptor implements Interceptor {

    public static final Companion Companion = new Companion();

    private final String userAgent;

    /**
     * Initializes a new instance for a given user agent.
     *
     * @param userAgent the user agent to set
     */
    private UserAgentInterceptor(final String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already on the request rather than adding a second one.
        final Request requestWithUserAgent = chain.request().newBuilder()
                .header("User-Agent", this.userAgent)
                .build();

        return chain.proceed(requestWithUserAgent);
    }

    /**
     * The constructor is private, so this factory, or the one on Companion, is the only way to get
     * an instance.
     */
    public static UserAgentInterceptor forAppNameAndVersion(String appName, String version) {
        return Companion.forAppNameAndVersion(appName, version);
    }

    public static final class Companion {

        private Companion() {
        }

        public final UserAgentInterceptor forAppNameAndVersion(String appName, String version) {
            // If "http.agent" is unset, getProperty returns null and the agent ends in "null".
            // With app "app" and version "1.0", the result is "app/1.0 " followed by the property
            // value.
            String defaultUserAgent = System.getProperty("http.agent");
            return new UserAgentInterceptor(appName + "/" + version + " " + defaultUserAgent);
        }
    }
}
