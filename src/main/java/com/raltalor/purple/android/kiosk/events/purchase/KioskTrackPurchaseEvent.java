package com.raltalor.purple.android.kiosk.events.purchase;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;

import java.util.Locale;

/**
 * A purchase in the kiosk (or reported by a kiosk page's HTML) to be tracked: the product, the store's transaction,
 * the price and its currency. The transaction id is the purchase's affiliation for the trackers.
 */
public class KioskTrackPurchaseEvent extends BasicTrackingEvent implements TrackPurchaseEvent {

    private final String productId;

    private final String transactionId;

    private final Double price;

    private final String currencyCode;

    public KioskTrackPurchaseEvent(final String key, final String productId, final String transactionId,
                                   final Double price, final String currencyCode) {
        super(key);
        this.productId = productId;
        this.transactionId = transactionId;
        this.price = price;
        this.currencyCode = currencyCode;
        addOptionalParameter("PRODUCT_ID", productId);
        addOptionalParameter("TRANSACTION_ID", transactionId);
        if (price != null) {
            addOptionalParameter("PRICE", String.format(Locale.ENGLISH, "%.2f", price));
        }
        addOptionalParameter("CURRENCY_CODE", currencyCode);
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public Double getPrice() {
        return price;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String getAffiliation() {
        return transactionId;
    }
}
