/*
 * Holds the id and name of one piece of content and exposes them, and objects derived from them,
 * as Dagger bindings for a content loader component. The issue id comes from the content id
 * through IdConverter. The PurpleContentProvider is built over the injected IssueStorage for this
 * content id. The ContentProvider and ContentBundleLoader bindings return the Purple
 * implementations they receive, unchanged.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.commons.view.webview.PurpleContentBundleLoader;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;

import dagger.Module;
import dagger.Provides;

@Module
public final class ContentLoaderModule {

    /**
     * Neither field is checked for null here; the matching factories reject a null id or name only
     * when the binding is first requested.
     */
    private final String contentId;

    private final String contentName;

    public ContentLoaderModule(String contentId, String contentName) {
        this.contentId = contentId;
        this.contentName = contentName;
    }

    @Provides
    public final String provideIssueId() {
        return IdConverter.toIssueId(contentId);
    }

    @Provides
    public final String provideContentId() {
        return contentId;
    }

    @Provides
    public final String provideContentName() {
        return contentName;
    }

    @Provides
    public final PurpleContentProvider providePurpleContentProvider(IssueStorage issueContentManager) {
        return new PurpleContentProvider(issueContentManager, contentId, -1);
    }

    @Provides
    public final ContentProvider provideContentProvider(PurpleContentProvider purpleContentProvider) {
        return purpleContentProvider;
    }

    @Provides
    public final ContentBundleLoader provideContentBundleLoader(PurpleContentBundleLoader purpleContentBundleLoader) {
        return purpleContentBundleLoader;
    }

}
