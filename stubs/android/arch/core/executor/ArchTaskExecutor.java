/*
 * Stand-in for android.arch.core:runtime, which no registry serves: runs the architecture
 * components' work on the main thread or on a pool of background threads.
 */
package android.arch.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ArchTaskExecutor {

    private static volatile ArchTaskExecutor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService diskIO = Executors.newCachedThreadPool();

    public static ArchTaskExecutor getInstance() {
        if (instance == null) {
            synchronized (ArchTaskExecutor.class) {
                if (instance == null) {
                    instance = new ArchTaskExecutor();
                }
            }
        }
        return instance;
    }

    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    public void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
