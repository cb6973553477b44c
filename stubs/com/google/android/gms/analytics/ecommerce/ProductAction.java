/*
 * Stand-in for play-services-analytics' ecommerce ProductAction (see GoogleAnalytics): the action's hit parameters.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> map = new LinkedHashMap<>();

    public ProductAction(String action) {
        map.put("&pa", action);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        map.put("&ta", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        map.put("&tr", Double.toString(revenue));
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<>(map);
    }
}
