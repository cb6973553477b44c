package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.t;
import okhttp3.u;
import okhttp3.z;

public class SearchQueryInterceptor implements u {

    private final KioskAppConfig settings;

    public SearchQueryInterceptor(KioskAppConfig settings) {
        this.settings = settings;
    }

    @Override
    public ab a(u.a_2 chain) throws IOException {
        z originalRequest = chain.a();
        t.a_2 urlBuilder = originalRequest.a().o();
        urlBuilder.a("fuzzy", String.valueOf(settings.isSearchFuzzyEnabled()));
        urlBuilder.a("sortPages", String.valueOf(settings.isSearchSortPagesEnabled()));
        urlBuilder.a("findAll", String.valueOf(settings.isSearchFindAllEnabled()));
        return chain.a(originalRequest.e().a(urlBuilder.c()).c());
    }
}
