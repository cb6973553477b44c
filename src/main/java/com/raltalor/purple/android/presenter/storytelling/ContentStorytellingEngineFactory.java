/*
 * Dagger factory for the FileStore that the storytelling engine reads content from. Each get or
 * provide pulls a ContentProvider from the injected Provider and passes it to
 * IssuePagerFragmentModule.createContentProvider, which wraps it in a StorytellingContentAccess. A
 * null result is rejected with a NullPointerException.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentStorytellingEngineFactory implements Factory {
    private final Provider<ContentProvider> contentProvider;

    public ContentStorytellingEngineFactory(Provider<ContentProvider> contentProvider) {
        this.contentProvider = contentProvider;
    }

    @Override
    public Object get() {
        return provide();
    }

    public FileStore provide() {
        return provideStorytellingEngine(contentProvider);
    }

    public static FileStore proxyProvideStorytellingEngine(ContentProvider contentProvider) {
        return Preconditions.checkNotNull(IssuePagerFragmentModule.createContentProvider(contentProvider), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The factory holds a Provider, so each call builds a new factory instead of sharing one.
     */
    public static ContentStorytellingEngineFactory create(Provider<ContentProvider> contentProvider) {
        return new ContentStorytellingEngineFactory(contentProvider);
    }

    public static FileStore provideStorytellingEngine(Provider<ContentProvider> contentProvider) {
        // The Provider is read at call time, so each FileStore wraps whatever ContentProvider that
        // Provider returns at that moment.
        return proxyProvideStorytellingEngine(contentProvider.get());
    }
}
