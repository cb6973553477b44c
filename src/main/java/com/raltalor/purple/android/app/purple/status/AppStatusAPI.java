package com.raltalor.purple.android.app.purple.status;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The backend's app status endpoint. The default API parameters (app id, version, platform, locale, device, ...)
 * are added by the app's HTTP client.
 */
public interface AppStatusAPI {
    @GET("appstatus")
    Call<AppStatusResponse> getAppStatus();
}
