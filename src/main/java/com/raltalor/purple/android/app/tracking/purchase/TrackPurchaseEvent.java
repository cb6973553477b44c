package com.raltalor.purple.android.app.tracking.purchase;

import com.raltalor.purple.android.app.tracking.TrackingEvent;

/**
 * Purchase tracking event
 * <p>
 * Besides the optional parameters of a tracking event, a purchase tracking event provides
 * explicit purchase information through its accessor functions.
 */
public interface TrackPurchaseEvent extends TrackingEvent {

    /**
     * @return the identifier of the purchased product
     */
    String getProductId();

    /**
     * @return the price of a single item
     */
    Double getPrice();

    /**
     * @return the currency code associated with the transaction
     */
    String getCurrencyCode();

    /**
     * @return the store or affiliation from which this transaction occurred
     */
    String getAffiliation();
}
