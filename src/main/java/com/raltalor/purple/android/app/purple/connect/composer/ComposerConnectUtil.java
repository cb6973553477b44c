/*
 * Builds the HTTP pieces for reaching a resolved service: a KioskAPI client aimed at its host and
 * port, the download URL for an issue's content bundle, and a fixed preview issue for the catalog.
 * The API client and the content URL both start from getEndpoint, a plain http URL with no path
 * made from the service's host and port. The class is a stateless singleton reached through
 * INSTANCE.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.net.Uri;

import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ComposerConnectUtil {
    /**
     * The constructor is private, so INSTANCE is the only instance.
     */
    public static final ComposerConnectUtil INSTANCE = new ComposerConnectUtil();

    private ComposerConnectUtil() {}

    /**
     * Each call builds a new OkHttpClient with a tagging socket factory and its own connect
     * timeout. It then sets that client, an RxJava 2 call adapter and the endpoint as base URL on
     * the builder it was passed, configuring that builder itself, and lets Retrofit create the
     * KioskAPI proxy from it.
     */
    public final KioskAPI createKioskAPI(Retrofit.Builder retrofitBuilder,
                                         com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo serviceInfo) {
        HttpUrl httpUrl = getEndpoint(serviceInfo);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.socketFactory(new com.raltalor.purple.android.commons.network.TaggingSocketFactory());
        // 20 second timeout
        clientBuilder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        Object api = retrofitBuilder.client(clientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl(httpUrl).build()
                .create(KioskAPI.class);
        return (KioskAPI) api;
    }

    public final String getIssueContentUrl(com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo serviceInfo,
                                           com.raltalor.purple.android.kiosk.purple.model.network.ContentBundleDto issueContent) {
        CharSequence sequence = issueContent.getUrl();
        // The ternary yields 0 only for a non-null, non-empty URL, so this branch runs only when
        // the bundle names a URL.
        if ((sequence != null && sequence.length() != 0 ? 0 : 1) == 0) {
            Uri uri = Uri.parse(issueContent.getUrl());
            String result;
            // Uri.isAbsolute means the URL has a scheme. Relative URLs are added as one path
            // segment, so OkHttp percent-encodes any slash inside them instead of starting a new
            // segment.
            if (uri.isAbsolute()) {
                result = uri.toString();
            } else {
                result = getEndpoint(serviceInfo).newBuilder().addPathSegment(issueContent.getUrl()).build().toString();
            }
            return result;
        }
        // No content URL given: fall back to the default content bundle file
        String result = getEndpoint(serviceInfo).newBuilder().addPathSegment("content.pkar").build().toString();
        return result;
    }

    /**
     * Each call builds new objects with constant ids and names and version -1. The returned
     * preview issue and the wrapping Issue point at each other, and the wrapper carries the
     * Publication2 edition, so the publication is reached from the result through that link.
     */
    public final com.raltalor.purple.android.kiosk.purple.model.catalog.Publication createComposerConnectIssue() {
        com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2 publication = new com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2();
        publication.setId("composerConnectPublication");
        com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2 previewIssue = new com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2();
        previewIssue.setVersion(-1);
        previewIssue.setDisplayName("Composer Connect Preview");
        previewIssue.setId("composerConnectIssue");
        com.raltalor.purple.android.kiosk.purple.model.catalog.Issue issue = new com.raltalor.purple.android.kiosk.purple.model.catalog.Issue();
        issue.setPreviewIssue(previewIssue);
        issue.setId("composerConnectIssue");
        issue.setPublicationId("composerConnectPublication");
        issue.setEdition(publication);
        issue.setDisplayName("Composer Connect Preview");
        previewIssue.setPublication(issue);
        return previewIssue;
    }

    /**
     * Scheme is always http and the path stays empty. HttpUrl.Builder throws if the host is
     * missing or the port is outside 1 to 65535.
     */
    private final HttpUrl getEndpoint(com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo serviceInfo) {
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme("http");
        builder.host(serviceInfo.getHost());
        builder.port(serviceInfo.getPort());
        HttpUrl httpUrl = builder.build();
        return httpUrl;
    }
}
