package com.raltalor.purple.android.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The {@link KioskEventBus} on an otto bus. Events may be posted from any thread; subscribers get them on the main
 * thread, in the order they were posted.
 */
public class KioskEventBusImpl implements KioskEventBus {

    private final Bus bus = new Bus(ThreadEnforcer.ANY, "KioskEventBus");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
    public void track(Object event) {
        post(event);
    }

    @Override
    public void track(String key, String value) {
        post(new Attribute(key, value));
    }

    @Override
    public void setProperty(String key, boolean value) {
        post(new Property(key, value));
    }

    @Override
    public void store(String key, boolean value) {
        post(new Property(key, value));
    }

    @Override
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
