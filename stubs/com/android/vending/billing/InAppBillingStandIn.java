/*
 * Stand-in for the Google Play Store's in-app billing service (the Binder that answers
 * IInAppBillingService v3). The real service can't be had off a device. It answers unpaid: it knows
 * no purchases and owns no items, and its buy flow ends cancelled, without a purchase. Only a test's
 * own call gives it one: approveNextPurchase() lets the next buy flow end with a purchase, and
 * addOwnedPurchase() records an item as owned. Store prices come from addProduct().
 * Tests bind it in place of the Play Store with Robolectric's
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent(BIND_INTENT, COMPONENT, standIn).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final ComponentName COMPONENT =
            new ComponentName(PLAY_STORE_PACKAGE, "com.google.android.finsky.billing.iab.InAppBillingService");

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context context;
    /** productId -> store listing (type, price in micros, currency, formatted price) */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** productId -> type ("inapp"/"subs") of the items owned; only filled by a test's own call */
    private final Map<String, OwnedItem> owned = new LinkedHashMap<>();
    private String pendingSku;
    private String pendingType;
    private boolean nextPurchaseApproved;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    public static Intent bindIntent() {
        return new Intent(BIND_ACTION).setPackage(PLAY_STORE_PACKAGE);
    }

    /** Lists a product in the store with its price. */
    public synchronized void addProduct(String productId, String type, long priceMicros, String currencyCode, String formattedPrice) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("type", type);
            json.put("price", formattedPrice);
            json.put("price_amount_micros", priceMicros);
            json.put("price_currency_code", currencyCode);
            json.put("title", productId);
            products.put(productId, json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test call: the next buy flow ends with a purchase of the item asked for. */
    public synchronized void approveNextPurchase() {
        nextPurchaseApproved = true;
    }

    /** Test call: records the item as owned by the account. */
    public synchronized void addOwnedPurchase(String productId, String type) {
        owned.put(productId, new OwnedItem(productId, type));
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        return "inapp".equals(type) || "subs".equals(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        List<String> ids = skusBundle != null ? skusBundle.getStringArrayList("ITEM_ID_LIST") : null;
        if (ids != null) {
            for (String id : ids) {
                JSONObject product = products.get(id);
                if (product != null && type.equals(product.optString("type"))) {
                    details.add(product.toString());
                }
            }
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (owned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return result;
        }
        pendingSku = sku;
        pendingType = type;
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PLAY_STORE_PACKAGE).putExtra("sku", sku);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The result the buy screen hands back to the activity that started it (request code and result
     * code are the caller's business). Without an approval the user leaves it without buying.
     */
    public synchronized BuyFlowResult finishBuyFlow() {
        Intent data = new Intent();
        if (pendingSku == null || !nextPurchaseApproved) {
            pendingSku = null;
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            return new BuyFlowResult(Activity.RESULT_CANCELED, data);
        }
        OwnedItem item = new OwnedItem(pendingSku, pendingType);
        owned.put(pendingSku, item);
        pendingSku = null;
        nextPurchaseApproved = false;
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        data.putExtra("INAPP_PURCHASE_DATA", item.purchaseData);
        data.putExtra("INAPP_DATA_SIGNATURE", item.signature);
        return new BuyFlowResult(Activity.RESULT_OK, data);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (OwnedItem item : owned.values()) {
            if (item.type.equals(type)) {
                skus.add(item.productId);
                data.add(item.purchaseData);
                signatures.add(item.signature);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (OwnedItem item : owned.values()) {
            if (item.purchaseToken.equals(purchaseToken)) {
                owned.remove(item.productId);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_UNAVAILABLE;
    }

    /** Result code and data of a finished buy screen. */
    public static final class BuyFlowResult {
        public final int resultCode;
        public final Intent data;

        BuyFlowResult(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private final class OwnedItem {
        final String productId;
        final String type;
        final String purchaseToken = UUID.randomUUID().toString();
        final String purchaseData;
        final String signature;

        OwnedItem(String productId, String type) {
            this.productId = productId;
            this.type = type;
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", "GPA.standin-" + purchaseToken.substring(0, 8));
                json.put("packageName", context.getPackageName());
                json.put("productId", productId);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", purchaseToken);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            this.purchaseData = json.toString();
            // Not signed with a Play key: verification is server-side and the backend stand-in decides.
            this.signature = Base64.encodeToString(("standin:" + purchaseToken).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
    }
}
