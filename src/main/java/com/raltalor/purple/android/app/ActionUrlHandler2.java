package com.raltalor.purple.android.app;

import io.reactivex.Single;

/**
 * Something that handles action urls for a screen (a web page, a reader) on behalf of an {@link ActionUrlDelegate}.
 */
public interface ActionUrlHandler2 {

    /** @return a single telling whether the url was handled */
    Single<Boolean> handleUrl(String url);

    /** Performs the action of the url without asking whether it's handled. */
    void performUrlAction(String actionUrl);
}
