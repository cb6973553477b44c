/*
 * Retrofit declaration of the device registration endpoint: a POST to "deviceregistration"
 * carrying the token as a query parameter and a string body.
 */
package com.raltalor.purple.android.app.purple.push;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PushRegistrationAPI {
    @POST("deviceregistration")
    Call<ResponseBody> registerDevice(@Query("token") String token, @Body String body);
}
