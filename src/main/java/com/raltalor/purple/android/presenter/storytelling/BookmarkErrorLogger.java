/*
 * Logs each error it receives through the view model companion's logger, passing the throwable and
 * a lazily built message.
 */
package com.raltalor.purple.android.presenter.storytelling;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function0;

final class BookmarkErrorLogger<T> implements Consumer {
    public static final BookmarkErrorLogger INSTANCE = new BookmarkErrorLogger<>();

    BookmarkErrorLogger() {
    }

    @Override
    public void accept(Object o) {
        // The cast means a non-Throwable argument throws ClassCastException.
        accept((Throwable) o);
    }

    public final void accept(Throwable throwable) {
        IssuePagerFragmentViewModel.Companion.getLogger().error(throwable, (Function0) new CreateErrorMessage(throwable));
    }
}
