package com.raltalor.purple.storytellingengine.android.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps loaded resources (typefaces, style sheets) by their name or path, so that every widget of the engine that
 * needs one shares the loaded instance.
 */
public class Cache<T> {

    private final Map<String, T> entries = new ConcurrentHashMap<>();

    public boolean contains(final String key) {
        return entries.containsKey(key);
    }

    public T get(final String key) {
        return entries.get(key);
    }

    public void put(final String key, final T value) {
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }

    public void clear() {
        entries.clear();
    }
}
