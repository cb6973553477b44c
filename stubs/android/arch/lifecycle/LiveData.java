/*
 * Stand-in for android.arch.lifecycle:livedata-core, which no registry serves: holds a value and
 * hands each new value to its active observers on the main thread. An observer tied to a
 * lifecycle is active while that lifecycle is at least STARTED and is dropped when it is
 * DESTROYED; one added with observeForever is always active.
 */
package android.arch.lifecycle;

import android.arch.core.executor.ArchTaskExecutor;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {

    private static final Object NOT_SET = new Object();

    private final Map<Observer<? super T>, Wrapper> observers = new LinkedHashMap<>();
    private final Object pendingLock = new Object();
    private Object value = NOT_SET;
    private Object pending = NOT_SET;
    private int version = -1;
    private int activeCount;

    private final Runnable postValueRunnable = new Runnable() {
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            Object next;
            synchronized (pendingLock) {
                next = pending;
                pending = NOT_SET;
            }
            setValue((T) next);
        }
    };

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        OwnerWrapper wrapper = new OwnerWrapper(owner, observer);
        Wrapper existing = observers.get(observer);
        if (existing != null) {
            if (!existing.isAttachedTo(owner)) {
                throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
            }
            return;
        }
        observers.put(observer, wrapper);
        owner.getLifecycle().addObserver(wrapper);
    }

    public void observeForever(Observer<? super T> observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        Wrapper wrapper = new Wrapper(observer);
        observers.put(observer, wrapper);
        wrapper.setActive(true);
    }

    public void removeObserver(Observer<? super T> observer) {
        Wrapper removed = observers.remove(observer);
        if (removed != null) {
            removed.detach();
            removed.setActive(false);
        }
    }

    public void removeObservers(LifecycleOwner owner) {
        for (Wrapper wrapper : new java.util.ArrayList<>(observers.values())) {
            if (wrapper.isAttachedTo(owner)) {
                removeObserver(wrapper.observer);
            }
        }
    }

    protected void postValue(T value) {
        boolean post;
        synchronized (pendingLock) {
            post = pending == NOT_SET;
            pending = value;
        }
        if (post) {
            ArchTaskExecutor.getInstance().postToMainThread(postValueRunnable);
        }
    }

    protected void setValue(T value) {
        if (!ArchTaskExecutor.getInstance().isMainThread()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        version++;
        this.value = value;
        for (Wrapper wrapper : new java.util.ArrayList<>(observers.values())) {
            wrapper.dispatch();
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return value == NOT_SET ? null : (T) value;
    }

    int getVersion() {
        return version;
    }

    /** Called when the number of active observers goes from 0 to 1. */
    protected void onActive() {
    }

    /** Called when the number of active observers goes from 1 to 0. */
    protected void onInactive() {
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    private class Wrapper {
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        Wrapper(Observer<? super T> observer) {
            this.observer = observer;
        }

        boolean isAttachedTo(LifecycleOwner owner) {
            return false;
        }

        void detach() {
        }

        void setActive(boolean newActive) {
            if (newActive == active) {
                return;
            }
            active = newActive;
            int before = activeCount;
            activeCount += active ? 1 : -1;
            if (before == 0 && active) {
                onActive();
            }
            if (activeCount == 0 && !active) {
                onInactive();
            }
            if (active) {
                dispatch();
            }
        }

        @SuppressWarnings("unchecked")
        void dispatch() {
            if (!active || value == NOT_SET || lastVersion >= version) {
                return;
            }
            lastVersion = version;
            observer.onChanged((T) value);
        }
    }

    private class OwnerWrapper extends Wrapper implements GenericLifecycleObserver {
        final LifecycleOwner owner;

        OwnerWrapper(LifecycleOwner owner, Observer<? super T> observer) {
            super(observer);
            this.owner = owner;
        }

        @Override
        boolean isAttachedTo(LifecycleOwner other) {
            return owner == other;
        }

        @Override
        void detach() {
            owner.getLifecycle().removeObserver(this);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        }
    }
}
