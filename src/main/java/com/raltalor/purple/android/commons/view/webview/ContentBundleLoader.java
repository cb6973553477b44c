package com.raltalor.purple.android.commons.view.webview;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.content.ContentProvider;

import io.reactivex.Observable;

/**
 * Loads the bundle (pages and table of contents) of a downloaded issue from its files.
 */
public interface ContentBundleLoader {

    /**
     * @return the bundle, or an error when its files hold none
     */
    Observable<ContentBundle> load(ContentProvider contentProvider);
}
