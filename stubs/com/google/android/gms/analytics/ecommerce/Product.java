/*
 * Stand-in for play-services-analytics' ecommerce Product (see GoogleAnalytics): the product's hit parameters.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> map = new LinkedHashMap<>();

    public Product setId(String id) {
        map.put("id", id);
        return this;
    }

    public Product setName(String name) {
        map.put("nm", name);
        return this;
    }

    public Product setPrice(double price) {
        map.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        map.put("qt", Integer.toString(quantity));
        return this;
    }

    /** The parameters under the given prefix, e.g. {@code &pr1id}. */
    public Map<String, String> build(String prefix) {
        Map<String, String> hit = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            hit.put(prefix + entry.getKey(), entry.getValue());
        }
        return hit;
    }
}
