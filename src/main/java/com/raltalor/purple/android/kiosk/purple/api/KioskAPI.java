/*
 * Retrofit endpoints that fetch kiosk.xml as a CatalogDto, either as a Call with or without query
 * options, or as an Observable whose Result carries either the response or the error.
 */
package com.raltalor.purple.android.kiosk.purple.api;

import com.raltalor.purple.android.kiosk.purple.model.domain.CatalogDto;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Call;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface KioskAPI {

    @GET("kiosk.xml")
    Call<CatalogDto> getKiosk();

    @GET("kiosk.xml")
    Call<CatalogDto> getKiosk(@QueryMap Map<String, String> options);

    @GET("kiosk.xml")
    Observable<Result<CatalogDto>> kiosk(@QueryMap Map<String, String> options);
}
