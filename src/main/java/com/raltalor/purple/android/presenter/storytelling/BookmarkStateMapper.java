/*
 * An RxJava mapping function, shared as one instance, that wraps a list of bookmarks in the view
 * model's Enabled bookmark state.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.bookmarks.Bookmark;
import io.reactivex.functions.Function;
import java.util.List;

final class BookmarkStateMapper<T, R> implements Function<T, R> {
    public static final BookmarkStateMapper INSTANCE = new BookmarkStateMapper<>();

    BookmarkStateMapper() {
    }

    @Override
    public Object apply(Object o) {
        // The cast means non-List input throws ClassCastException.
        return map((List) o);
    }

    public final IssuePagerFragmentViewModel.BookmarkState.Enabled map(List<Bookmark> list) {
        return new IssuePagerFragmentViewModel.BookmarkState.Enabled(list);
    }
}
