/*
 * Resolves an external reference by asking each registered ConfigListener in turn, returning the
 * first non-null answer or null when none has one.
 */
package com.raltalor.purple.android.app.purple.urlresolver;

import com.raltalor.purple.android.app.metadata.MetadataManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DelegatingUrlResolver implements MetadataManager {

    /**
     * Set semantics drop a listener equal to one already added, and the copy-on-write set allows
     * add and remove while another thread iterates.
     */
    private final Set<MetadataManager.ConfigListener> listeners = new CopyOnWriteArraySet<>();

    // The first listener that returns a non-null result wins.
    @Override
    public String resolve(final String externalReference) {
        // The copy is a HashSet, so listeners are asked in hash order rather than the order they
        // were added.
        Set<MetadataManager.ConfigListener> copyListeners = this.copyListeners();
        for (MetadataManager.ConfigListener listener : copyListeners) {
                final String resolvedUrl = listener.resolve(externalReference);
            if (resolvedUrl != null)
                return resolvedUrl;
        }

        // Reached with no listeners registered or when every listener returned null.
        return null;
    }

    @Override
    public void addListener(final MetadataManager.ConfigListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(final MetadataManager.ConfigListener listener) {
        this.listeners.remove(listener);
    }

    private Set<MetadataManager.ConfigListener> copyListeners() {
        return new HashSet<>(this.listeners);
    }
}
