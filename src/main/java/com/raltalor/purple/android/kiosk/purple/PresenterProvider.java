package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.g.Presenter;

/**
 * A screen of the kiosk's MVP base ({@link BaseMvpFragment}) that creates its own presenter: the presenter holder
 * asks for one when the presenter registry of the host activity holds none for the screen yet.
 *
 * @param <V> the view the presenter drives
 * @param <T> the presenter
 */
public interface PresenterProvider<V, T extends Presenter<V>> {

    /** Creates a new presenter for this screen. */
    T createPresenter();
}
