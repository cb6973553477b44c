/*
 * Retrofit endpoints for the entitlement service, each returning an RxJava Single. Both login
 * overloads post form fields to the same path, and the one-argument form sends no password. Logout
 * wraps the response in Result so HTTP failures arrive as values, while refresh and verifyLogin
 * pass their tokens as query parameters.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface EntitlementAPI
{

    @POST("v3/entitlement/login")
    @FormUrlEncoded
    io.reactivex.Single<LoginResponse> login(@Field("username") String username);

    @POST("v3/entitlement/login")
    @FormUrlEncoded
    io.reactivex.Single<LoginResponse> login(@Field("username") String username, @Field("password") String password);

    @POST("v2/entitlement/logout")
    @FormUrlEncoded
    io.reactivex.Single<Result<Void>> logout(@Field("accessToken") String accessToken);

    @POST("entitlement/oauth/refresh")
    io.reactivex.Single<LoginResponse> refreshAccessToken(@Query("refreshToken") String refreshToken);

    @GET("v3/entitlement/verifyLogin")
    io.reactivex.Single<LoginResponse> verifyLogin(@Query("accessToken") String accessToken);
}
