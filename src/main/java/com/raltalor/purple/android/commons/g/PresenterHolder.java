/*
 * Keeps one presenter alive across activity recreation by storing it in a registry under a long
 * index. init must run before any other method, because until then presenter is null. init reuses
 * a registered presenter, or creates one and restores its state from the bundle. The lifecycle
 * methods forward to the presenter. destroy removes and destroys it only if no state was saved
 * since the last start.
 */
package com.raltalor.purple.android.commons.g;

import android.os.Bundle;

public class PresenterHolder<V, T extends Presenter<V>> {

    private T presenter;
    private long index;
    private boolean stateSaved;

    public void init(PresenterRegistry presenterRegistry, Bundle savedInstanceState, PresenterFactory<T> presenterFactory) {
        // A fresh launch gets a new index; a recreation reads the index saved by saveState.
        if (savedInstanceState == null) {
            index = presenterRegistry.nextIndex();
        } else {
            index = savedInstanceState.getLong("STATE_PRESENTER_INDEX");
        }
        presenter = presenterRegistry.getPresenter(index);
        // A presenter found in the registry survived recreation, so it keeps its in-memory state
        // and is not restored.
        if (presenter == null) {
            presenter = presenterFactory.createPresenter();
            presenterRegistry.putPresenter(index, presenter);
            PresenterState presenterState = PresenterStateHelper.restoreState(savedInstanceState, index);
            presenter.restoreState(presenterState);
        }
    }

    public void attachView(V view) {
        presenter.attachView(view);
    }

    public void create() {
        presenter.onCreate();
    }

    public void start() {
        // Clears the flag so a later destroy without a save really releases the presenter.
        stateSaved = false;
        presenter.onStart();
    }

    public void resume() {
        presenter.onResume();
    }

    public void pause() {
        presenter.onPause();
    }

    public void detach() {
        presenter.detachView();
    }

    public void saveState(Bundle outState) {
        stateSaved = true;
        outState.putLong("STATE_PRESENTER_INDEX", index);

        PresenterState presenterState = new PresenterState();
        presenter.saveState(presenterState);

        PresenterStateHelper.saveState(outState, presenterState, index);
    }

    public void destroy(PresenterRegistry presenterRegistry) {
        // A save means the activity may return, so the presenter stays registered.
        if (!stateSaved) {
            presenterRegistry.putPresenter(index, null);
            presenter.onDestroy();
        }
    }

    public T getPresenter() {
        return presenter;
    }

}
