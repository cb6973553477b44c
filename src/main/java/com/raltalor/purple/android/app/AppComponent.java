package com.raltalor.purple.android.app;

import com.google.common.base.Optional;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The app's small persistent reading state: the soft bookmarks (the presenter state of the last page read in each
 * content, saved without the user asking) and the id of the content read last.
 */
public interface AppComponent {

    /** Stores the state of the last page read under the content's bookmark id, replacing any earlier one. */
    void saveSoftBookmark(String bookmarkId, byte[] bookmarkData);

    /** The state stored under the bookmark id, or null when there is none. */
    byte[] loadSoftBookmark(String bookmarkId);

    void removeSoftBookmark(String bookmarkId);

    Completable setLastContentId(String contentId);

    Single<Optional<String>> getLastContentId();

    Completable clearLastContentId();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /** Told when the last content id changes. */
    interface Listener {

        void onChanged();
    }
}
