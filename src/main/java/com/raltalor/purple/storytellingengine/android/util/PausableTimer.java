/*
 * Runs a countdown whose checks happen on a background HandlerThread and whose timeout reaches the
 * listener on the main thread. start and resume post a tick message (what 1); each tick compares
 * elapsed time with the delay and either posts another tick or sends a timeout message (what 2) to
 * the main-thread handler. One MessageCallback serves both handlers and routes by message code.
 * pause, stop and cancel remove pending messages of both kinds.
 */
package com.raltalor.purple.storytellingengine.android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a timer based on Handler the runs on a HandlerThread. It is ready to be
 * stopped and started multiple times.
 * <p/>
 * When the timer has elapsed it will notify its TimerListener.
 */
public class PausableTimer {

    private static final Logger LOG = LoggerFactory.getLogger(PausableTimer.class);
    private final HandlerThread thread;
    private final long delay;
    private final TimerListener listener;
    /**
     * When true, each wait is capped at 50 ms so elapsed time is checked often; otherwise one wait
     * can cover the whole remaining delay.
     */
    private final boolean throttle;
    private final MessageCallback callback;
    private final Handler mainHandler;
    private long startTime;
    private long elapsedTime;
    /**
     * Created lazily on the worker thread's looper by ensureHandler, so that thread must be
     * started before start or resume.
     */
    private Handler handler;

    public PausableTimer(HandlerThread thread, long delay, TimerListener listener) {
        this(thread, delay, listener, false);
    }

    public PausableTimer(HandlerThread thread, long delay, TimerListener listener, boolean throttle) {
        this.thread = thread;
        this.delay = delay;
        this.listener = listener;
        this.throttle = throttle;
        callback = new MessageCallback(this);
        mainHandler = new Handler(Looper.getMainLooper(), callback);
    }

    public void start() {
        ensureHandler();
        startTime = now();
        elapsedTime = 0;
        scheduleTick();
    }

    public void resume() {
        ensureHandler();
        startTime = now();
        scheduleTick();
    }

    public void pause() {
        cancelMessages();
        // Stores the milliseconds run so far for the next scheduleTick, then clears startTime.
        elapsedTime = now() - startTime;
        startTime = 0;
    }

    public void stop() {
        cancelMessages();
        startTime = 0;
        elapsedTime = 0;
    }

    public void cancel() {
        cancelMessages();
    }

    protected void tick() {
        elapsedTime = now() - startTime;
        if (elapsedTime < delay) {
            scheduleTick();
        } else {
            // the timeout is delivered on the main thread
            mainHandler.sendEmptyMessage(2);
        }
    }

    protected void fireTimeout() {
        listener.onTimeout(this);
    }

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler(thread.getLooper(), callback);
        }
    }

    private void scheduleTick() {
        long max;
        if (throttle) {
            max = 50;
        } else {
            max = delay;
        }
        // Waits the smaller of the cap and what is left: with delay 1000 ms and 300 ms elapsed, an
        // unthrottled timer waits min(1000, 700) = 700 ms and a throttled one min(50, 700) = 50
        // ms.
        long time = Math.min(max, delay - elapsedTime);
        handler.sendEmptyMessageDelayed(1, time);
    }

    private void cancelMessages() {
        if (handler != null) {
            handler.removeMessages(1);
        }
        mainHandler.removeMessages(2);
    }

    private static long now() {
        // Monotonic milliseconds from System.nanoTime, unaffected by wall-clock changes.
        return System.nanoTime() / 1000000L;
    }

    public interface TimerListener {

        void onTimeout(PausableTimer timer);
    }

    private static class MessageCallback implements Handler.Callback {

        private final PausableTimer timer;

        MessageCallback(PausableTimer timer) {
            this.timer = timer;
        }

        @Override
        public boolean handleMessage(Message message) {
            boolean handled = false;
            switch (message.what) {
                case 1:
                    handled = true;
                    timer.tick();
                    break;
                case 2:
                    handled = true;
                    timer.fireTimeout();
                    break;
                default:
                    break;
            }
            // Other codes return false, letting the Handler fall back to its own message handling.
            return handled;
        }
    }
}
