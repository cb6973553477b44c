/*
 * Ties a presenter's lifecycle to this fragment's lifecycle. On attach the fragment checks that
 * its activity is a PresenterRegistry, and in onCreate it hands that registry and the saved state
 * to a PresenterHolder. Each later lifecycle callback is then forwarded to one holder method. The
 * holder gets createPresenter as its factory and this fragment as the view, so subclasses supply
 * only the presenter and their view setup in onInitView. The host must be set before onCreate and
 * is used again in onDestroy.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.raltalor.purple.android.commons.g.PresenterFactory;
import com.raltalor.purple.android.commons.g.PresenterHolder;
import com.raltalor.purple.android.commons.g.PresenterRegistry;
import com.raltalor.purple.android.commons.g.Presenter;

public abstract class BaseMvpFragment<V, T extends Presenter<V>> extends KioskBaseFragment implements
        PresenterProvider<V, T> {

    /**
     * Owns the presenter for this fragment; every lifecycle override below calls into it, so the
     * holder's state follows the fragment's callbacks.
     */
    private final PresenterHolder<V, T> presenterHolder = new PresenterHolder<>();
    /**
     * Wraps this fragment's createPresenter as the PresenterFactory handed to the holder in
     * onCreate.
     */
    private final PresenterFactory<T> presenterCallback = this::createPresenter;

    private PresenterRegistry host;

    public BaseMvpFragment() {
    }

    public BaseMvpFragment(boolean retainInstance) {
        super(retainInstance);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fails fast, since without a PresenterRegistry host onCreate and onDestroy would have no
        // registry to pass to the holder.
        if (!(activity instanceof PresenterRegistry)) {
            throw new IllegalStateException(
                    String.format("%s must be attached to an Activity that implements %s",
                            getClass().getSimpleName(), PresenterRegistry.class.getSimpleName()));
        }
        host = (PresenterRegistry) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterHolder.init(host, savedInstanceState, presenterCallback);
    }

    /**
     * Final so subclasses cannot reorder the steps: onInitView sets up the view first, and only
     * then is the view attached to the presenter.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView(view, savedInstanceState);
        presenterHolder.attachView(getViewInterface());
    }

    /**
     * Init or restore the fragment's view with the given arguments.
     *
     * @param view               the created {@link View}
     * @param savedInstanceState the saved state {@link Bundle};
     *                           this is same {@link Bundle} that will be handed to {@link #onViewCreated(View, Bundle)}.
     *                           However, it will be handed to this method before the view is attached
     *                           to the presenter.
     */
    protected void onInitView(View view, Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void onStart() {
        super.onStart();
        presenterHolder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterHolder.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenterHolder.saveState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenterHolder.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenterHolder.pause();
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        presenterHolder.detach();
    }

    @Override
    public void onDestroy() {
        // The holder is released through the host before the fragment's own teardown in
        // super.onDestroy runs.
        presenterHolder.destroy(host);
        super.onDestroy();
    }

    public T getPresenter() {
        return presenterHolder.getPresenter();
    }

    public V getViewInterface() {
        // Unchecked cast: a subclass must itself implement V. Because of erasure a mismatch is not
        // caught here, only where the value is later used as V.
        return ((V) this);
    }
}
