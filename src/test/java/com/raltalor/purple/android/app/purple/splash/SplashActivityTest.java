package com.raltalor.purple.android.app.purple.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.status.AppStatusDialog;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.backend.KioskBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash screen runs the start's initialization against the backend stand-in and opens the kiosk, or shows the
 * dialog the app status calls for. The app is a preview build (R.string.mode test): its warning is confirmed first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;
    private ScreensTestApp app;

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.getRoot()).start();
        app = (ScreensTestApp) RuntimeEnvironment.getApplication();
        app.connect(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void confirm(SplashActivity splash, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent waitForStart(SplashActivity splash) {
        Intent[] started = new Intent[1];
        ScreensTestApp.waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void theSplashChecksTheAppStatusThenOpensTheKiosk() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(ScreensTestApp.texts(splash).contains("Purple"));
        confirm(splash, TestAppDialog.TAG);

        Intent kiosk = waitForStart(splash);
        assertEquals(PurpleKioskActivity.class.getName(), kiosk.getComponent().getClassName());
        assertEquals("/appstatus", server.getRequests().get(0).replaceAll("\\?.*", ""));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anUpdateRequiredStatusShowsItsDialogAndNoKiosk() {
        server.setAppStatus("UPDATE_REQUIRED", "Please update Purple");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        confirm(splash, TestAppDialog.TAG);

        ScreensTestApp.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag(ForceUpdateDialog.TAG) != null);
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(ForceUpdateDialog.TAG));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anUnreachableBackendOffersRetryWhichStartsTheKioskOnceItAnswers() throws Exception {
        int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        confirm(splash, TestAppDialog.TAG);
        ScreensTestApp.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag(AppStatusDialog.TAG) != null);
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(AppStatusDialog.TAG));

        server = new KioskBackendServer(folder.getRoot(), 100, port).start();
        confirm(splash, AppStatusDialog.TAG);
        Intent kiosk = waitForStart(splash);
        assertEquals(PurpleKioskActivity.class.getName(), kiosk.getComponent().getClassName());
    }
}
