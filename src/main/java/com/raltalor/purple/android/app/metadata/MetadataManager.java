package com.raltalor.purple.android.app.metadata;

import java.util.Map;

/**
 * The app's metadata: values (device id, app info, push registration, entitlement data, page metadata) that the
 * registered providers know by key. A key resolves to the value of the first provider that knows it.
 */
public interface MetadataManager {

    /**
     * @return the value of the first registered provider that knows the key, or null when none does
     */
    String resolve(String key);

    void addListener(ConfigListener listener);

    void removeListener(ConfigListener listener);

    default void registerListener(ConfigListener listener) {
        addListener(listener);
    }

    default void register(ConfigListener listener) {
        addListener(listener);
    }

    default void registerMetadataProvider(MetadataProvider provider) {
        addListener(provider);
    }

    default void unregisterMetadataProvider(MetadataProvider provider) {
        removeListener(provider);
    }

    /** A source of metadata values. */
    interface ConfigListener {

        /** @return the value known under the key, or null */
        String resolve(String key);
    }

    /** A source of metadata that can also hand out all its values at once. */
    interface MetadataProvider extends ConfigListener {

        String getMetadataValue(String key);

        Map<String, String> getAllMetadataKeyValues();

        @Override
        default String resolve(String key) {
            return getMetadataValue(key);
        }
    }
}
