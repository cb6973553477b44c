package com.raltalor.purple.android.kiosk.purple.billing.google;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

/**
 * A Google Play store price as the billing strategy hands it on.
 */
public class SkuPriceInfo implements BillingServiceStrategy.ProductDetails {

    private final String formattedPrice;
    private final long priceAmountMicros;
    private final String currencyCode;

    public SkuPriceInfo(String formattedPrice, long priceAmountMicros, String currencyCode) {
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    @Override
    public Double getPriceAmount() {
        return priceAmountMicros / 1_000_000d;
    }

    @Override
    public String getPriceCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String getPriceFormatted() {
        return formattedPrice;
    }
}
