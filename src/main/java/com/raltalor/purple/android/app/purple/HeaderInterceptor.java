package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.commons.network.ApiUrlBuilder;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's configuration to every backend request as the {@link ApiUrlBuilder} gives it (platform, device id,
 * model, locale, preview, app id, OS, version, smallest screen width): each of its parameters goes into the query
 * unless the request already has that parameter.
 */
public final class HeaderInterceptor implements Interceptor {

    private final ApiUrlBuilder apiUrlBuilder;

    public HeaderInterceptor(ApiUrlBuilder apiUrlBuilder) {
        this.apiUrlBuilder = apiUrlBuilder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final HttpUrl url = request.url();
        final HttpUrl.Builder builder = url.newBuilder();
        for (final Map.Entry<String, String> parameter : apiUrlBuilder.getParameters().entrySet()) {
            if (parameter.getValue() != null && url.queryParameter(parameter.getKey()) == null) {
                builder.addQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return chain.proceed(request.newBuilder().url(builder.build()).build());
    }
}
