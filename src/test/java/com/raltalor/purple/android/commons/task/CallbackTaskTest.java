package com.raltalor.purple.android.commons.task;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallbackTaskTest {

    private final List<String> calls = new ArrayList<>();

    private final TaskCallback<String> listener = new TaskCallback<String>() {
        @Override
        public void onResult(String result) {
            calls.add("result " + result);
        }

        @Override
        public void onError(Exception error) {
            calls.add("error " + error.getMessage());
        }
    };

    private class Task extends CallbackTask<String> {
        private final Exception failure;

        Task(Exception failure) {
            super(listener);
            this.failure = failure;
        }

        @Override
        public String call() throws Exception {
            if (failure != null) {
                throw failure;
            }
            return "done";
        }

        @Override
        protected void onFinished() {
            calls.add("finished");
        }
    }

    private void run(Task task) {
        task.executeOnExecutor(Runnable::run);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCallbackHearsTheResultOrTheErrorAndTheTaskAlwaysFinishes() {
        run(new Task(null));
        run(new Task(new IllegalStateException("offline")));
        assertEquals("[result done, finished, error offline, finished]", calls.toString());
    }

    @Test
    public void aDetachedTaskTellsNobody() {
        Task task = new Task(null);
        task.detach();
        assertEquals(AsyncTask.Status.PENDING, task.getStatus());
        assertEquals(true, task.isCancelled());
        assertEquals(0, calls.size());
    }
}
