/*
 * Base for purchase tracking events that keeps a product id, a name, an optional price and an
 * optional currency code, and hands them out through the TrackPurchaseEvent getters. The
 * constructor also adds the product id, the formatted price and the currency code as optional
 * parameters on the underlying tracking event, so the values travel with the event from the moment
 * it is built.
 */
package com.raltalor.purple.android.kiosk.billing.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;

import java.util.Locale;

/**
 * Abstract class that implements common functionality for purchase tracking events
 */
public abstract class PurchaseEvent extends BasicTrackingEvent implements TrackPurchaseEvent {

    @NonNull
    private final String productId;

    @NonNull
    private final String name;

    @Nullable
    private final Double price;

    @Nullable
    private final String currencyCode;

    /**
     * The event name goes to the base event; the three optional parameters are added right after,
     * so every instance carries them from construction.
     */
    protected PurchaseEvent(@NonNull String adobeEventName,
                            @NonNull String productId,
                            @NonNull String name,
                            @Nullable Double price,
                            @Nullable String currencyCode) {
        super(adobeEventName);
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.currencyCode = currencyCode;
        addOptionalParameter("PRODUCT_ID", productId);
        // Locale.ENGLISH fixes the separator to a dot with two decimals, so a price of 4.5 is sent
        // as "4.50" whatever the device locale is.
        addOptionalParameter("PRICE", String.format(Locale.ENGLISH, "%.2f", this.price));
        addOptionalParameter("CURRENCY_CODE", this.currencyCode);
    }

    @NonNull
    @Override
    public String getProductId() {
        return productId;
    }

    @Nullable
    @Override
    public Double getPrice() {
        return price;
    }

    @Nullable
    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @NonNull
    @Override
    public String getAffiliation() {
        // The name given to the constructor is what is reported as the affiliation; it has no
        // getter of its own.
        return name;
    }
}
