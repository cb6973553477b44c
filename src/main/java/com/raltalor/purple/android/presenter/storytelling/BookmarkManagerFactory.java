package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookmarkManagerFactory implements Factory<BookmarkManager> {
    private final PresenterModule module;

    public BookmarkManagerFactory(PresenterModule module) {
        this.module = module;
    }

    @Override
    public BookmarkManager get() {
        return provideInstance(module);
    }

    public static BookmarkManager provideInstance(PresenterModule module) {
        return proxyBookmarkManager(module);
    }

    public static BookmarkManagerFactory create(PresenterModule module) {
        return new BookmarkManagerFactory(module);
    }

    public static BookmarkManager proxyBookmarkManager(PresenterModule instance) {
        return Preconditions.checkNotNull(instance.bookmarkManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
