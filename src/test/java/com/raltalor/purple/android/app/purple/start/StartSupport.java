package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the start test and the start command share: the backend stand-in on the port of the app's base-URL
 * resources ({@code http://localhost:8900/}), waiting on the main looper, and the texts a user sees.
 */
final class StartSupport {

    /** The port of R.string.base_url and R.string.base_backend_url. */
    static final int BACKEND_PORT = 8900;

    private StartSupport() {
    }

    /** Copies the sample backend folder (a catalog with two issues, the first one's content) into the folder. */
    static File copySampleFolder(File folder) throws IOException {
        new File(folder, "weekly-2").mkdirs();
        for (String file : new String[] {KioskBackendServer.CATALOG_FILE, "weekly-2/content.zip"}) {
            try (InputStream in = StartSupport.class.getResourceAsStream("/start-folder/" + file)) {
                Files.copy(in, new File(folder, file).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return folder;
    }

    /**
     * Starts the stand-in on the app's port, waiting (at most a minute) while another run of the start holds it.
     * The app starts afresh: the process-wide content manager would keep the downloads of the test before.
     */
    static KioskBackendServer startBackend(File folder) throws IOException, ReflectiveOperationException {
        Field contentManager = AndroidContentManager.class.getDeclaredField("instance");
        contentManager.setAccessible(true);
        contentManager.set(null, null);
        for (int attempt = 0; ; attempt++) {
            try {
                return new KioskBackendServer(folder, 100, BACKEND_PORT).start();
            } catch (java.net.BindException e) {
                if (attempt == 300) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /** As on a phone without the Play Store: the billing service can't be bound (Robolectric would hand a null binder). */
    static void withoutPlayStore() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable(com.android.vending.billing.InAppBillingStandIn.BIND_ACTION);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        com.raltalor.purple.android.app.purple.ScreensTestApp.waitFor(condition);
    }

    /**
     * A preview build (R.string.mode test) warns first that it is not for the public; the user confirms.
     *
     * @return whether the warning was shown
     */
    static boolean confirmPreviewWarning(com.raltalor.purple.android.app.purple.splash.SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment warning = (android.support.v4.app.DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag(com.raltalor.purple.android.app.purple.splash.TestAppDialog.TAG);
        if (warning == null) {
            return false;
        }
        ((android.support.v7.app.AlertDialog) warning.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** From the launcher through the splash (its status check against the backend) to the kiosk. */
    static PurpleKioskActivity startKiosk() {
        android.app.Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        confirmPreviewWarning(splash);
        Intent kioskIntent = waitForStartedActivity(splash);
        assertNotNull("the splash opened nothing", kioskIntent);
        assertEquals(PurpleKioskActivity.class.getName(), kioskIntent.getComponent().getClassName());
        return Robolectric.buildActivity(PurpleKioskActivity.class, kioskIntent).setup().get();
    }

    /** The issue cell with the title. */
    static View issueCell(View view, String title) {
        if (view instanceof KioskIssueInfoView) {
            TextView titleView = view.findViewById(R.id.txt_issue_title);
            return titleView != null && title.contentEquals(titleView.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = issueCell(((ViewGroup) view).getChildAt(i), title);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** The fragment of the type among the manager's fragments and their children. */
    static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the activity starts another one and returns its intent (null after 20 seconds). */
    static Intent waitForStartedActivity(Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The texts of the activity's visible views, in the order of the view tree. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
