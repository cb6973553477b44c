/*
 * A stateless zero-argument Kotlin function, shared as one instance, that returns fixed text
 * saying a bookmark already exists.
 */
package com.raltalor.purple.android.presenter.storytelling;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BookmarkExistsMessage extends Lambda implements Function0 {
    public static final BookmarkExistsMessage INSTANCE = new BookmarkExistsMessage();

    @Override
    public Object invoke() {
        return message();
    }

    BookmarkExistsMessage() {
        // Arity zero matches Function0's no-argument invoke.
        super(0);
    }

    public final String message() {
        return "bookmark already exists";
    }
}
