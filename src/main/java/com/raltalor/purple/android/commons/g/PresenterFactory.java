/*
 * Creates a presenter when a holder finds none registered.
 */
package com.raltalor.purple.android.commons.g;

public interface PresenterFactory<T extends Presenter<?>> {

    T createPresenter();

}
