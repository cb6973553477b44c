package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;

import io.reactivex.functions.Function;

import java.io.File;

import kotlin.Pair;

/**
 * Maps a dynamic resource ({@code resource://dynamic/NAME?QUERY} and the file it was downloaded to, as
 * {@link DynamicResourceMapper} hands them on) to the URL a web view loads: the file's URL with the
 * resource URL's query.
 */
public final class OptionalMapper implements Function<Pair<String, File>, String> {

    public static final OptionalMapper INSTANCE = new OptionalMapper();

    private OptionalMapper() {
    }

    @Override
    public String apply(Pair<String, File> resource) {
        Uri.Builder fileUrl = Uri.fromFile(resource.getSecond()).buildUpon();
        String query = Uri.parse(resource.getFirst()).getEncodedQuery();
        if (query != null) {
            fileUrl.encodedQuery(query);
        }
        return fileUrl.build().toString();
    }
}
