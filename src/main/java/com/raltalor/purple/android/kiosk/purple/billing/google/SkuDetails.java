package com.raltalor.purple.android.kiosk.purple.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's store listing from Google Play's getSkuDetails (a JSON object a product).
 */
public class SkuDetails {

    private final String productId;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String productId, String type, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public static SkuDetails fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new SkuDetails(
                    object.getString("productId"),
                    object.optString("type"),
                    object.optString("price"),
                    object.optLong("price_amount_micros"),
                    object.optString("price_currency_code"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Malformed sku details: " + json, e);
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    /** @return the formatted price, currency included */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
