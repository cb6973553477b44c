package com.raltalor.purple.android.commons.view.webview;

import dagger.internal.Factory;

public final class PurpleContentBundleLoaderFactory implements Factory<PurpleContentBundleLoader> {
    private static final PurpleContentBundleLoaderFactory INSTANCE = new PurpleContentBundleLoaderFactory();

    @Override
    public PurpleContentBundleLoader get() {
        return provideInstance();
    }

    public static PurpleContentBundleLoader provideInstance() {
        return new PurpleContentBundleLoader();
    }

    public static PurpleContentBundleLoaderFactory create() {
        return INSTANCE;
    }

    public static PurpleContentBundleLoader newPurpleContentBundleLoader() {
        return new PurpleContentBundleLoader();
    }
}
