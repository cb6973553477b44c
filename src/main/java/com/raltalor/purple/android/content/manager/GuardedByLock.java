/*
 * Pairs a lock with the state object it guards and hands both back unchanged; the class never
 * locks anything itself, so holding the lock while using the state is up to callers.
 */
package com.raltalor.purple.android.content.manager;

import java.util.concurrent.locks.Lock;

public final class GuardedByLock<L extends Lock, T>
{
    private final L lock;
    private final T state;

    public GuardedByLock(L lock, T state) {
        super();
        this.lock = lock;
        this.state = state;
    }

    public final L getLock() {
        return lock;
    }

    public final T getState() {
        return state;
    }
}
