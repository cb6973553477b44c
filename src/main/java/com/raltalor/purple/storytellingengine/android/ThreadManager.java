/*
 * Creates and caches threading resources by string id: single-thread executors, thread pools,
 * RxJava schedulers and started HandlerThreads. Each getter is synchronized and fills its map
 * lazily, so any number of callers asking for the same id share one instance until it is quit or
 * shutdownAll runs. A scheduler for an id wraps that id's thread pool, so both draw on the same
 * threads. Thread names carry a prefix and the id, which makes them easy to find in a thread dump.
 */
package com.raltalor.purple.storytellingengine.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages various threading facilities.
 * <p/>
 * This class creates and stores Schedulers, ExecutorServices and HandlerThreads for the <code>Storytelling Engine</code>.
 */
public class ThreadManager {

    /**
     * Read once per process and used to size every pool; with 8 processors a pool keeps 4 core
     * threads and may grow to 8.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Each of these maps is keyed by the caller's id and holds the one instance made for that id
     * until shutdownAll clears it.
     */
    private final Map<String, ExecutorService> singleThreadExecutors = new HashMap<>();

    private final Map<String, ExecutorService> threadPoolExecutors = new HashMap<>();

    private final Map<String, Scheduler> schedulers = new HashMap<>();

    private final Map<String, HandlerThread> handlerThreads = new HashMap<>();

    /**
     * Messages posted through this handler run on the app's main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The check and the put happen under the instance lock, so two threads asking for a new id
     * cannot both create an executor. Its single thread is named "ST-<id>".
     */
    public synchronized ExecutorService getSingleThreadExecutor(final String id) {
        if (!singleThreadExecutors.containsKey(id)) {
            final NamedThreadFactory threadFactory = new NamedThreadFactory(String.format("ST-%s", id));
            singleThreadExecutors.put(id, Executors.newSingleThreadExecutor(threadFactory));
        }
        return singleThreadExecutors.get(id);
    }

    /**
     * Idle threads above the core size stop after 60 seconds, and threads are numbered "ST-TP-<id>
     * #1", "#2" and so on.
     */
    public synchronized ExecutorService getThreadPoolExecutor(final String id) {
        if (!threadPoolExecutors.containsKey(id)) {
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    cpuCount / 2,
                    cpuCount,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new CountingThreadFactory(String.format("ST-TP-%s", id))
            );
            threadPoolExecutors.put(id, executor);
        }
        return threadPoolExecutors.get(id);
    }

    /**
     * The wrapped executor is the same one getThreadPoolExecutor returns for this id, so work from
     * both paths shares one pool. The nested call is allowed because synchronized locks are
     * reentrant.
     */
    public synchronized Scheduler getScheduler(final String id) {
        if (!schedulers.containsKey(id)) {
            schedulers.put(id, Schedulers.from(getThreadPoolExecutor(id)));
        }
        return schedulers.get(id);
    }

    public synchronized HandlerThread getHandlerThread(final String id) {
        if (!handlerThreads.containsKey(id)) {
            final HandlerThread handlerThread = new HandlerThread(String.format("ST-HT-%s", id), Process.THREAD_PRIORITY_BACKGROUND);
            // The thread is started before it is stored, so a caller can take its looper straight
            // away.
            handlerThread.start();
            handlerThreads.put(id, handlerThread);
        }
        return handlerThreads.get(id);
    }

    public synchronized void quitHandlerThread(final String id) {
        // Removing the entry first means a later getHandlerThread with this id starts a new
        // thread. An unknown id does nothing.
        final HandlerThread handlerThread = handlerThreads.remove(id);
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. The null token removes every
     * callback and message posted to the main handler. The maps are cleared so later getters build
     * fresh instances.
     */
    void shutdownAll() {
        for (final ExecutorService executor : singleThreadExecutors.values()) {
            executor.shutdownNow();
        }
        for (final ExecutorService executor : threadPoolExecutors.values()) {
            executor.shutdownNow();
        }
        for (final Scheduler scheduler : schedulers.values()) {
            scheduler.shutdown();
        }
        for (final HandlerThread handlerThread : handlerThreads.values()) {
            handlerThread.quit();
        }
        mainHandler.removeCallbacksAndMessages(null);
        singleThreadExecutors.clear();
        threadPoolExecutors.clear();
        schedulers.clear();
        handlerThreads.clear();
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final String name;

        NamedThreadFactory(final String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(final Runnable r) {
            final Thread thread = new Thread(r, getThreadName());
            // Every thread from these factories runs at the lowest Java priority.
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }

        protected String getThreadName() {
            return name;
        }
    }

    private static class CountingThreadFactory extends NamedThreadFactory {

        /**
         * Each pool has its own counter. The counter also advances when the pool replaces a thread
         * that timed out, so the numbers keep rising.
         */
        private final AtomicInteger threadCount = new AtomicInteger();

        CountingThreadFactory(final String id) {
            super(id);
        }

        @Override
        protected String getThreadName() {
            final String name = super.getThreadName();
            // Locale.ENGLISH keeps the thread number in ASCII digits whatever the device language
            // is.
            return String.format(Locale.ENGLISH, "%s #%d", name, threadCount.incrementAndGet());
        }
    }
}
