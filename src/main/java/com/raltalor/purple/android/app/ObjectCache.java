package com.raltalor.purple.android.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory cache of objects by key (the loaded typefaces of {@code ResourceManager}): what is put stays until
 * it is removed or the cache is cleared. Safe to use from several threads.
 *
 * @param <T> the type of the cached objects
 */
public class ObjectCache<T> {

    private final Map<String, T> objects = new ConcurrentHashMap<>();

    public boolean contains(String key) {
        return key != null && objects.containsKey(key);
    }

    public T get(String key) {
        return key == null ? null : objects.get(key);
    }

    public void put(String key, T object) {
        if (key == null || object == null) {
            throw new IllegalArgumentException("ObjectCache holds no null key or object");
        }
        objects.put(key, object);
    }

    public T remove(String key) {
        return key == null ? null : objects.remove(key);
    }

    public void clear() {
        objects.clear();
    }
}
