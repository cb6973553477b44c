/*
 * Single stateless RxJava predicate that passes only pages whose selected flag is set, narrowing a
 * stream of MultiSharePage to the chosen pages.
 */
package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import io.reactivex.functions.Predicate;

final class SelectedPageFilter<T> implements Predicate<MultiSharePage> {
    public static final SelectedPageFilter instance = new SelectedPageFilter();

    SelectedPageFilter() {
    }

    @Override
    public final boolean test(MultiSharePage multiSharePage) {
        return multiSharePage.isSelected();
    }
}
