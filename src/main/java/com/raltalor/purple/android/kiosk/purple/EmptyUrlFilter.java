package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.functions.Predicate;

/**
 * Lets through only URLs that are set: null, empty and blank configuration values are dropped.
 */
public final class EmptyUrlFilter implements Predicate<String> {

    public static final EmptyUrlFilter INSTANCE = new EmptyUrlFilter();

    private EmptyUrlFilter() {
    }

    @Override
    public boolean test(String url) {
        return url != null && !url.trim().isEmpty();
    }
}
