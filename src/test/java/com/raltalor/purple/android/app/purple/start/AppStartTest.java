package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.raltalor.purple.android.app.purple.DaggerPurpleAppComponent;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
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

/**
 * The app's start as Android runs it: the application from the manifest, its launcher activity, the initialization
 * against the backend stand-in (on the loopback port of the app's base-URL resources), then the kiosk.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startBackend(StartSupport.copySampleFolder(folder.getRoot()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLauncherStartsTheAppWithItsComponentAndOpensTheKioskOnceTheBackendSaysOk() {
        Application application = RuntimeEnvironment.getApplication();
        // Android made the manifest's application, which built the app component and injected itself.
        assertTrue(application instanceof PurpleApplication);
        assertTrue(((PurpleApplication) application).getApplicationComponent() instanceof DaggerPurpleAppComponent);
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        StartSupport.confirmPreviewWarning(splash);
        Intent kioskIntent = StartSupport.waitForStartedActivity(splash);
        assertNotNull("the splash opened nothing", kioskIntent);
        assertEquals(PurpleKioskActivity.class.getName(), kioskIntent.getComponent().getClassName());
        // the status check against the backend (push registers alongside it, in no set order)
        assertTrue(server.getRequests().toString(),
                server.getRequests().stream().anyMatch(request -> request.startsWith("/appstatus")));
        // the kiosk lists the catalog's issues
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, kioskIntent).setup().get();
        StartSupport.waitFor(() -> StartSupport.texts(kiosk).contains("Purple Weekly 2/2024"));
        assertTrue(StartSupport.texts(kiosk).toString(), StartSupport.texts(kiosk).contains("Purple Weekly 1/2024"));
    }

    @Test
    public void anUpdateRequiredStatusShowsItsDialogInsteadOfTheKiosk() {
        server.setAppStatus("UPDATE_REQUIRED", "Please update Purple");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartSupport.confirmPreviewWarning(splash);

        StartSupport.waitFor(() -> splash.getSupportFragmentManager()
                .findFragmentByTag(ForceUpdateDialog.TAG) != null);
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(ForceUpdateDialog.TAG));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
