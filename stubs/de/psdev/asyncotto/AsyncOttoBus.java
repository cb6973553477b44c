package de.psdev.asyncotto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Stand-in for async-otto's bus (de.psdev.asyncotto, not served by the registry; the first commit reached it through
 * its shrinker name {@code com.e.a.i}): an otto {@link Bus} with the given identifier that takes posts from any
 * thread and delivers them on the main thread, in the order they were posted. Register and unregister run on the
 * calling thread.
 */
public class AsyncOttoBus implements EventBus {

    private final Bus bus;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncOttoBus(String identifier) {
        this.bus = new Bus(ThreadEnforcer.ANY, identifier);
    }

    @Override
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "[AsyncOttoBus \"" + bus + "\"]";
    }
}
