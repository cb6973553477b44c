package com.raltalor.purple.android.app.purple.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltalor.purple.android.app.purple.FontConfigInitializer;
import com.raltalor.purple.android.app.purple.WebViewDebugInitialization;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializationManagerTest {

    private final AppInitializationManager manager = new AppInitializationManager();
    private final List<String> events = new ArrayList<>();

    private final AppInitializationManager.Listener listener = new AppInitializationManager.Listener() {
        @Override
        public void onInitializationDone() {
            events.add("done");
        }

        @Override
        public void logStatusError(Throwable throwable) {
            events.add("error " + throwable.getMessage());
        }
    };

    /** A task that records its runs and fails as often as it is told to. */
    private InitializationTask task(String name, int failures) {
        return new InitializationTask() {
            private int runs;

            @Override
            protected void run(InitializationCallback callback) {
                events.add(name);
                if (runs++ < failures) {
                    callback.fail(new Exception(name + " failed"));
                } else {
                    callback.complete();
                }
            }
        };
    }

    @Test
    public void runsTheAppTasksInOrderThenTellsTheListener() {
        manager.addTask(task("status", 0));
        manager.addTask(new FontConfigInitializer());
        manager.addTask(new WebViewDebugInitialization(RuntimeEnvironment.getApplication()));
        manager.addTask(task("last", 0));
        manager.addListener(listener);

        manager.start();
        assertEquals(AppInitializationManager.Status.INITIALIZING, manager.getState().getStatus());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("status", "last", "done"), events);
        assertEquals(AppInitializationManager.Status.DONE, manager.getState().getStatus());
    }

    @Test
    public void aFailedTaskStopsTheStartAndRetryResumesWithIt() {
        manager.addTask(task("first", 0));
        manager.addTask(task("status", 1));
        manager.addTask(task("last", 0));
        manager.addListener(listener);

        manager.start();
        assertEquals(List.of("first", "status", "error status failed"), events);
        assertEquals(AppInitializationManager.Status.ERROR, manager.getState().getStatus());
        assertEquals("status failed", manager.getState().getError().getMessage());

        manager.retry();
        assertEquals(List.of("first", "status", "error status failed", "status", "last", "done"), events);
        assertSame(null, manager.getState().getError());
    }
}
