package com.raltalor.purple.android.app.purple.initialization;

/**
 * One step of the app's start, run by the {@link AppInitializationManager} after the step before it has completed.
 * A task reports its end once, through the callback it is handed, on the main thread.
 */
public abstract class InitializationTask {

    /**
     * Runs the task; calls {@link InitializationCallback#complete()} when it is done or
     * {@link InitializationCallback#fail(Throwable)} when the app can't start.
     */
    protected abstract void run(InitializationCallback callback);

    /**
     * @return the name the task is logged under
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * How a task reports its end.
     */
    public interface InitializationCallback {

        void complete();

        void fail(Throwable error);
    }
}
