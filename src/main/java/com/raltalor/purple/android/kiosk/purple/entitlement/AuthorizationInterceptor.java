/*
 * Adds the entitlement access token to outgoing HTTP requests while the user is logged in, and
 * picks up a refreshed token that the server sends back. Each call to intercept resolves the
 * entitlement manager, decorates the request and forwards it down the chain. On a successful
 * response it stores any new token, so the next request carries it.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.text.TextUtils;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dagger.Lazy;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationInterceptor implements Interceptor {

    private static final Logger logger = LoggerFactory.getLogger(AuthorizationInterceptor.class);

    /**
     * Must match the whole header value: for "Token abc" group 1 is "abc", while a value such as
     * "Bearer abc" does not match and is ignored.
     */
    private static final Pattern tokenPattern = Pattern.compile("Token (.*)");

    /**
     * Lazy, so the entitlement manager is only obtained when get is first called on the first
     * intercepted request.
     */
    private final Lazy<EntitlementManager> entitlementManagerProvider;

    public AuthorizationInterceptor(Lazy<EntitlementManager> entitlementManagerProvider) {
        this.entitlementManagerProvider = entitlementManagerProvider;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        logger.debug("intercept[chain={}]", chain);
        final EntitlementManager entitlementManager = entitlementManagerProvider.get();
        if (entitlementManager.isLoggedIn()) {
            logger.debug("intercept -> isLoggedIn");
            // header() replaces any Authorization value the request already had.
            Request request = chain.request()
                    .newBuilder()
                    .header("Authorization", String.format("Token %s", entitlementManager.getAccessToken()))
                    .build();
            Response response = chain.proceed(request);
            // Only 2xx responses can update the token; failed responses are returned without
            // looking at their headers.
            if (response.isSuccessful()) {
                final String authHeader = response.headers().get("Authorization");
                if (!TextUtils.isEmpty(authHeader)) {
                    logger.debug("intercept -> Authorization header in response");
                    final Matcher matcher = tokenPattern.matcher(authHeader);
                    if (matcher.matches()) {
                        final String token = matcher.group(1);
                        logger.debug("intercept -> updated token found");
                        entitlementManager.updateAccessToken(token);
                    }
                }
            }
            return response;
        }
        // While logged out, requests pass through unchanged.
        return chain.proceed(chain.request());
    }
}
