package com.raltalor.purple.android.app;

import io.reactivex.Single;

/**
 * Hands action urls on to the {@link ActionUrlHandler2} set last (the screen in front); without one, urls are not
 * handled.
 */
public interface ActionUrlDelegate {

    void setActionUrlHandler(ActionUrlHandler2 actionUrlHandler);

    Single<Boolean> handleUrl(String url);

    void performUrlAction(String actionUrl);
}
