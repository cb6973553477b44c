package com.raltalor.purple.android.app.purple.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.purple.errors.ReleaseLogger;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.tracking.TrackingManagerImpl;
import com.raltalor.purple.android.app.tracking.LogTracker;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The app's lifecycle as the start wires it: the activities' steps become the app's, tracked by the app's trackers. */
// Its own application: the app's (PurpleApplication) would add its own lifecycle service, tracking each step twice.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultAppLifecycleServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    @Test
    public void theAppStartsGoesToTheBackgroundComesBackAndStopsWithItsActivities() {
        SimplePersistentDataService storage = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("app_settings", Context.MODE_PRIVATE));
        ErrorReporter errors = ReleaseLogger.INSTANCE;
        TrackingManagerImpl tracking = new TrackingManagerImpl(application,
                new ResourceManager(application, storage, null, null, null),
                new PurpleSettingsManager(application, storage), null, null, null, errors);
        DefaultAppLifecycleService service = new DefaultAppLifecycleService(application, tracking);
        service.getLifecycleEvents().subscribe(event -> events.add(event.getClass().getSimpleName()));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        controller.start().resume();
        controller.get().finish();
        controller.pause().stop().destroy();
        // The trackers get the events once the tracking config is loaded.
        long end = System.currentTimeMillis() + 10000;
        while (tracked().size() < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }

        assertEquals(List.of("Started", "Resumed", "Paused", "Resumed", "Stopped"), events);
        assertEquals(List.of("event APP_STARTED {}", "event APP_RESUMED {}", "event APP_PAUSED {}",
                "event APP_RESUMED {}", "event APP_STOPPED {}"), tracked());
    }

    private static List<String> tracked() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogTracker.TAG)) {
            if (item.msg.startsWith("event ")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
