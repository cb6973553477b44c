package com.raltalor.purple.android.commons.utils;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link MutableLiveData} for one-off events (navigation, close): a value set is delivered once,
 * to one observer, and not again when the observer comes back (e.g. after a configuration change).
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void observeForever(final Observer<? super T> observer) {
        super.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }
}
