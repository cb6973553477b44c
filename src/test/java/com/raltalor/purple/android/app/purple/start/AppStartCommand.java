package com.raltalor.purple.android.app.purple.start;

import android.app.Activity;
import android.content.Intent;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test: it runs only when handed a folder): starts the backend stand-in on the folder
 * (its {@code kiosk.xml} catalog and issue files) on the loopback port of the app's base-URL resources, starts the
 * app from its launcher activity and prints the texts of each screen a user sees (the splash, then the kiosk).
 *
 * <pre>
 * mvn -B -o verify -Dtest=AppStartCommand -Dsurefire.failIfNoSpecifiedTests=false -Dstart.folder=FOLDER
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartCommand {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("start.folder");
        Assume.assumeTrue("no -Dstart.folder given", folder != null && !folder.isEmpty());
        KioskBackendServer server = StartSupport.startBackend(new File(folder));
        StartSupport.withoutPlayStore();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print("SplashActivity", StartSupport.texts(splash));
            if (StartSupport.confirmPreviewWarning(splash)) {
                System.out.println("  (the preview app's warning, confirmed)");
            }
            Intent next = StartSupport.waitForStartedActivity(splash);
            if (next == null || !PurpleKioskActivity.class.getName().equals(next.getComponent().getClassName())) {
                print("SplashActivity (after the initialization)", StartSupport.texts(splash));
                return;
            }
            final Activity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, next).setup().get();
            StartSupport.waitFor(() -> StartSupport.texts(kiosk).size() > 1);
            print("PurpleKioskActivity", StartSupport.texts(kiosk));
        } finally {
            server.stop();
        }
    }

    private static void print(String screen, java.util.List<String> texts) {
        System.out.println("=== " + screen + " ===");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
