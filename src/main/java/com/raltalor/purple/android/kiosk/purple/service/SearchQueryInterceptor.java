/*
 * OkHttp interceptor that appends the fuzzy, sortPages and findAll search flags from the kiosk
 * config as boolean query parameters to every request it sees. The flags are read on each request,
 * so config changes apply from the next request on.
 */
package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

public class SearchQueryInterceptor implements Interceptor {

    private final KioskAppConfig settings;

    public SearchQueryInterceptor(KioskAppConfig settings) {
        this.settings = settings;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // addQueryParameter appends, so a URL that already has one of these names ends up carrying
        // it twice.
        HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();
        urlBuilder.addQueryParameter("fuzzy", String.valueOf(settings.isSearchFuzzyEnabled()));
        urlBuilder.addQueryParameter("sortPages", String.valueOf(settings.isSearchSortPagesEnabled()));
        urlBuilder.addQueryParameter("findAll", String.valueOf(settings.isSearchFindAllEnabled()));
        // Only the URL is replaced; method, headers and body are kept from the original request.
        return chain.proceed(originalRequest.newBuilder().url(urlBuilder.build()).build());
    }
}
