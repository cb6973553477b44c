/*
 * Holds one ProviderConfig per provider name and combines several such sets. Gson parses a JSON
 * object keyed by provider name into a HashMap through TrackingConfigTypeToken, and fromMap wraps
 * that map. merge folds configs in argument order and combines providers that appear more than
 * once with ProviderConfig.merge.
 */
package com.raltalor.purple.android.app.tracking;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A class containing the tracking configurations of different providers. The key is the provider.
 */
public class TrackingConfig {

    private Map<String, ProviderConfig> providerConfigs;

    public TrackingConfig() {
        providerConfigs = new HashMap<String, ProviderConfig>();
    }

    /**
     * The map is copied, so later changes to it do not reach the returned config.
     */
    public static TrackingConfig fromMap(final Map<String, ProviderConfig> map) {
        TrackingConfig config = new TrackingConfig();
        config.setProviderConfigs(map);
        return config;
    }

    /**
     * A null array yields an empty config. For example, configs {"a": P1} and {"a": P2, "b": P3}
     * give "a" mapped to ProviderConfig.merge(P1, P2) and "b" mapped to P3. A provider seen only
     * once keeps its own instance.
     */
    public static TrackingConfig merge(final TrackingConfig... configs) {
        final TrackingConfig result = new TrackingConfig();

        final Map<String, ProviderConfig> combinedProviders = new HashMap<String, ProviderConfig>();

        if (configs != null) {
            for (TrackingConfig config : configs) {
                for (Map.Entry<String, ProviderConfig> entry : config.getProviderConfigs().entrySet()) {
                    final String providerName = entry.getKey();
                    final ProviderConfig providerConfig = entry.getValue();

                    if (combinedProviders.containsKey(providerName)) {
                        combinedProviders.put(
                                providerName,
                                ProviderConfig.merge(combinedProviders.get(providerName), providerConfig)
                        );
                    } else {
                        combinedProviders.put(providerName, providerConfig);
                    }
                }
            }
        }
        result.setProviderConfigs(combinedProviders);

        return result;
    }

    public Map<String, ProviderConfig> getProviderConfigs() {
        return Collections.unmodifiableMap(providerConfigs);
    }

    public void setProviderConfigs(final Map<String, ProviderConfig> map) {
        providerConfigs = new HashMap<String, ProviderConfig>(map);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final TrackingConfig that = (TrackingConfig) o;

        return !(providerConfigs != null ? !providerConfigs.equals(that.providerConfigs) : that.providerConfigs != null);

    }

    @Override
    public int hashCode() {
        return providerConfigs != null ? providerConfigs.hashCode() : 0;
    }

    /**
     * Subclassing TypeToken keeps the generic type HashMap<String, ProviderConfig> at runtime, so
     * Gson can build the map with ProviderConfig values instead of raw maps.
     */
    public static class TrackingConfigTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, ProviderConfig>> {
    }
}
