/*
 * Contract for the kiosk catalog. It loads and observes the catalog and single issues through
 * RxJava types, syncs, deletes issues and records download progress by id. Registered Listener
 * objects are told when a load starts, updates, fails, is cancelled or completes.
 */
package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface KioskManager {

    /**
     * Kind of failure passed to Listener.onError.
     */
    enum ErrorType {
        RESPONSE_FAILED, NO_CONNECTION, OTHER
    }

    /**
     * No-op implementation of every Listener method, so a subclass overrides only the callbacks it
     * needs.
     */
    abstract class ListenerAdapter implements Listener {
        @Override
        public void onError(ErrorType type, Exception e, Catalog result, boolean multiChannel) {
        }

        @Override
        public void onIssueUpdated(Catalog result, boolean multiChannel) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onCompleted() {
        }
    }

    interface Listener {
        /**
         * Besides the error kind and exception, receives a Catalog and the multiChannel flag, the
         * same pair that onIssueUpdated gets.
         */
        void onError(ErrorType type, Exception e, Catalog result, boolean multiChannel);

        void onIssueUpdated(Catalog result, boolean multiChannel);

        void onStarted();

        void onFinished();

        void onCancelled();

        void onCompleted();
    }

    String getKioskId();

    Maybe<Issue> observeIssue(final String id);

    Single<Catalog> loadKiosk();

    Observable<Catalog> observeKiosk();

    Maybe<Publication> getIssueDetails(String id);

    io.reactivex.Completable sync();

    io.reactivex.Completable deleteIssue(Publication publication);

    void addListener(Listener listener, boolean replay);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void refresh();

    void updateProgress(String id, int progress);
}
