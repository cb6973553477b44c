/*
 * Dagger factory whose create always hands out one shared factory, yet whose get builds a new
 * resolver each time.
 */
package com.raltalor.purple.android.app.purple.urlresolver;

import dagger.internal.Factory;

public final class DelegatingUrlResolverFactory implements Factory<DelegatingUrlResolver> {

    private static final DelegatingUrlResolverFactory INSTANCE = new DelegatingUrlResolverFactory();

    @Override
    public DelegatingUrlResolver get() {
        return provideInstance();
    }

    public DelegatingUrlResolver provideInstance() {
        return proxyProvideInstance();
    }

    /**
     * Each resolver starts with an empty listener set, so listeners added to one resolver are
     * absent from others built here.
     */
    public static DelegatingUrlResolver proxyProvideInstance() {
        return new DelegatingUrlResolver();
    }

    public static DelegatingUrlResolverFactory create() {
        return INSTANCE;
    }

}
