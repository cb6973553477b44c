package com.raltalor.purple.android.app.purple.initialization;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the app's initialization tasks one after the other, in the order they were added, and tells its listeners
 * (the splash screen) when all are done or one has failed. A failed initialization is resumed with the failed task
 * by {@link #retry()}. All calls are made on the main thread.
 */
public class AppInitializationManager {

    private static final Logger LOG = LoggerFactory.getLogger(AppInitializationManager.class);

    public enum Status {
        PENDING, INITIALIZING, DONE, ERROR
    }

    /**
     * The state of the initialization: its status and, for {@link Status#ERROR}, the error of the failed task.
     */
    public static final class InitializationState {
        private final Status status;
        private final Throwable error;

        InitializationState(Status status, Throwable error) {
            this.status = status;
            this.error = error;
        }

        public Status getStatus() {
            return status;
        }

        public Throwable getError() {
            return error;
        }

        @Override
        public String toString() {
            return "InitializationState{status=" + status + ", error=" + error + "}";
        }
    }

    /**
     * Told when the initialization has ended.
     */
    public interface Listener {

        void onInitializationDone();

        /**
         * @param throwable the error of the task that failed
         */
        void logStatusError(Throwable throwable);
    }

    private final List<InitializationTask> tasks = new ArrayList<>();
    private final Set<Listener> listeners = new LinkedHashSet<>();
    private InitializationState state = new InitializationState(Status.PENDING, null);
    private int nextTask;
    // counts the runs, so that a late report of a task from an earlier run is ignored
    private int run;

    /**
     * Adds a task to run after the ones added before; only while the initialization is pending.
     */
    public void addTask(InitializationTask task) {
        if (state.getStatus() != Status.PENDING) {
            throw new IllegalStateException("Tasks can only be added before the initialization starts: " + state);
        }
        tasks.add(task);
    }

    public InitializationState getState() {
        return state;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the initialization with the first task; does nothing when it has started already.
     */
    public void start() {
        if (state.getStatus() == Status.PENDING) {
            runNext();
        }
    }

    /**
     * Resumes a failed initialization with the task that failed; starts a pending one.
     */
    public void retry() {
        switch (state.getStatus()) {
            case PENDING:
            case ERROR:
                runNext();
                break;
            case DONE:
                notifyDone();
                break;
            default:
                break;
        }
    }

    private void runNext() {
        if (nextTask >= tasks.size()) {
            LOG.debug("initialization done");
            state = new InitializationState(Status.DONE, null);
            notifyDone();
            return;
        }
        state = new InitializationState(Status.INITIALIZING, null);
        final InitializationTask task = tasks.get(nextTask);
        final int currentRun = ++run;
        LOG.debug("initialization task {} started", task.getName());
        try {
            task.run(new InitializationTask.InitializationCallback() {
                private boolean reported;

                @Override
                public void complete() {
                    if (report(currentRun)) {
                        LOG.debug("initialization task {} completed", task.getName());
                        nextTask++;
                        runNext();
                    }
                }

                @Override
                public void fail(Throwable error) {
                    if (report(currentRun)) {
                        onTaskFailed(task, error);
                    }
                }

                private boolean report(int reportedRun) {
                    if (reported || reportedRun != run) {
                        return false;
                    }
                    reported = true;
                    return true;
                }
            });
        } catch (RuntimeException e) {
            if (currentRun == run && state.getStatus() == Status.INITIALIZING) {
                run++;
                onTaskFailed(task, e);
            }
        }
    }

    private void onTaskFailed(InitializationTask task, Throwable error) {
        LOG.warn("initialization task {} failed: {}", task.getName(), error.getMessage(), error);
        state = new InitializationState(Status.ERROR, error);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.logStatusError(error);
        }
    }

    private void notifyDone() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onInitializationDone();
        }
    }
}
