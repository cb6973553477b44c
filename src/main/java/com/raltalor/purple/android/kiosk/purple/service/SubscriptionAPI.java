package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionApi;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The backend's receipt verification: a store receipt, the subscription codes or the entitlement
 * token is sent for a product id ("subscriptionCode" and "entitlement" for the latter two) and the
 * answer says which issues and publications it grants.
 */
public interface SubscriptionAPI {

    @POST("v3/subscription/{productId}/verify")
    Single<Response<Receipt>> verify(@Path("productId") String productId, @Body SubscriptionApi.ReceiptRequest request);
}
