/*
 * Stand-in for play-services-analytics' HitBuilders (see GoogleAnalytics): builds the hit parameter maps with the
 * Measurement Protocol keys (&t, &ec, &ea, &el, campaign &cs/&cm/&cn/&ck/&cc, products &prN*, product action &pa/&ta/&tr).
 */
package com.google.android.gms.analytics;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    static Map<String, String> campaignParams(String urlOrQuery) {
        Map<String, String> campaign = new HashMap<>();
        if (TextUtils.isEmpty(urlOrQuery)) {
            return campaign;
        }
        String url = urlOrQuery.contains("?") || urlOrQuery.contains("://") ? urlOrQuery : "http://referrer/?" + urlOrQuery;
        Uri uri = Uri.parse(url);
        String[][] keys = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"}, {"utm_term", "&ck"},
                {"utm_content", "&cc"}, {"utm_id", "&ci"}, {"gclid", "&gclid"}};
        for (String[] key : keys) {
            String value = uri.getQueryParameter(key[0]);
            if (value != null) {
                campaign.put(key[1], value);
            }
        }
        return campaign;
    }

    protected static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> map = new HashMap<>();

        private final List<Product> products = new ArrayList<>();

        private ProductAction productAction;

        @SuppressWarnings("unchecked")
        public final T set(String paramName, String paramValue) {
            if (paramName != null) {
                map.put(paramName, paramValue);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String url) {
            map.putAll(campaignParams(url));
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            if (product != null) {
                products.add(product);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            this.productAction = action;
            return (T) this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>(map);
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).build("&pr" + (i + 1)));
            }
            return hit;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
