/*
 * Keyed store of presenters; holders clear an entry with null.
 */
package com.raltalor.purple.android.commons.g;

public interface PresenterRegistry {

    <T extends Presenter<?>> T getPresenter(long index);

    void putPresenter(long index, Presenter<?> presenter);

    long nextIndex();

}
