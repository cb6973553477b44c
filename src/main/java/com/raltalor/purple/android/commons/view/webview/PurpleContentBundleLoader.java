package com.raltalor.purple.android.commons.view.webview;

import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.content.ContentProvider;

import io.reactivex.Observable;

/**
 * Loads an issue's bundle from the PurpleKit files of its folder ({@code pages*.xml}, {@code toc*.xml}) with
 * {@link BundleLoader}.
 */
public class PurpleContentBundleLoader implements ContentBundleLoader {

    @Override
    public Observable<ContentBundle> load(final ContentProvider contentProvider) {
        return BundleLoader.load(contentProvider);
    }
}
