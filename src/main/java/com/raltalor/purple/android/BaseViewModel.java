package com.raltalor.purple.android;

import android.arch.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's view models: the subscriptions a view model starts live as long as it does and are disposed
 * when it is cleared.
 */
public abstract class BaseViewModel extends ViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Keeps a subscription until the view model is cleared.
     */
    protected final void addDisposable(final Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onCleared() {
        disposables.clear();
        super.onCleared();
    }
}
