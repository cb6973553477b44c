package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppTask;

/**
 * Deep links (pkapp: and purple-&lt;package&gt;: URIs) reach the app through RoutingActivity, which normalises them and
 * hands them to the running kiosk or, when the app does not run, to the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class RoutingActivityTest {

    @org.junit.Rule
    public org.junit.rules.TemporaryFolder folder = new org.junit.rules.TemporaryFolder();

    private com.raltalor.purple.backend.KioskBackendServer server;

    @org.junit.Before
    public void setUp() throws Exception {
        server = new com.raltalor.purple.backend.KioskBackendServer(folder.getRoot()).start();
        ((ScreensTestApp) RuntimeEnvironment.getApplication()).connect(server);
    }

    @org.junit.After
    public void tearDown() {
        server.stop();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void aDeepLinkWhileTheAppIsNotRunningStartsTheSplashInANewTask() {
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, link("pkapp://action/openKiosk")).create().get();

        Intent next = shadowOf(routing).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pkapp:action/openKiosk", next.getDataString());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(routing.isFinishing());
    }

    @Test
    public void aDeepLinkWhileTheKioskRunsBringsTheKioskToTheFront() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = new ComponentName(context, SplashActivity.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));

        String link = "purple-" + context.getPackageName() + "://kiosk/issue/weekly-1/open";
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, link(link)).create().get();

        Intent next = shadowOf(routing).getNextStartedActivity();
        assertEquals(PurpleKioskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("purple://kiosk/issue/weekly-1/open", next.getDataString());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void anIntentWithoutUriIsDropped() {
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, new Intent(Intent.ACTION_VIEW)).create().get();

        assertEquals(null, shadowOf(routing).getNextStartedActivity());
        assertTrue(routing.isFinishing());
    }
}
