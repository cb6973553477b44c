package com.raltalor.purple.android.app.purple.start;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragment;
import com.raltalor.purple.backend.KioskBackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the start test and the start command share: the backend stand-in on the port of the app's base-URL
 * resources ({@code http://localhost:8900/}), waiting on the main looper, and the texts a user sees.
 */
final class StartSupport {

    /** The port of R.string.base_url and R.string.base_backend_url. */
    static final int BACKEND_PORT = 8900;

    /** The activities of the current start, in their order. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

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

    /** The backend's resources.zip in its folder, of the entries' names and texts. */
    static void serveResources(File folder, String... entries) throws IOException {
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(
                new java.io.FileOutputStream(new File(folder, KioskBackendServer.APP_RESOURCES_FILE)))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
    }

    /** Starts the stand-in on the app's port, waiting (at most a minute) while another run of the start holds it. */
    static KioskBackendServer startBackend(File folder) throws IOException {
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

    /**
     * Each start is a new process: the content manager, a process-wide singleton, is not the one of an app started
     * before in this JVM (whose storage watches another application's broadcasts and folders). Tests call it before
     * their class and after each test, as Robolectric makes the application before a test's own set-up.
     */
    static void newProcess() throws ReflectiveOperationException {
        Field contentManager = AndroidContentManager.class.getDeclaredField("instance");
        contentManager.setAccessible(true);
        contentManager.set(null, null);
    }

    /** The launcher's intent: the manifest's launcher activity. */
    static Intent launcher() {
        Application application = RuntimeEnvironment.getApplication();
        return application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    }

    /** From the launcher to the kiosk listing the catalog's issues, after the status check against the backend. */
    static PurpleKioskActivity startKiosk(KioskBackendServer server) {
        return startKiosk(server, launcher()).get();
    }

    /** From the splash (the launcher's or a deep link's intent) to the kiosk listing the catalog's issues. */
    static ActivityController<PurpleKioskActivity> startKiosk(KioskBackendServer server, Intent splashIntent) {
        ActivityController<PurpleKioskActivity> kiosk = openKiosk(splashIntent);
        // the status check against the backend (push registers alongside it, in no set order)
        assertTrue(server.getRequests().toString(),
                server.getRequests().stream().anyMatch(request -> request.startsWith("/appstatus")));
        waitFor(() -> texts(kiosk.get()).contains("Purple Weekly 2/2024"));
        assertTrue(texts(kiosk.get()).toString(), texts(kiosk.get()).contains("Purple Weekly 1/2024"));
        return kiosk;
    }

    /** From the launcher through the splash (its status check against the backend) to the kiosk. */
    static PurpleKioskActivity startKiosk() {
        return openKiosk(launcher()).get();
    }

    /** From the splash (the launcher's or a deep link's intent) to the kiosk, after the splash's start tasks. */
    static ActivityController<PurpleKioskActivity> openKiosk(Intent splashIntent) {
        STARTED.clear();
        SplashActivity splash = start(Robolectric.buildActivity(SplashActivity.class, splashIntent)).get();
        confirmPreviewWarning(splash);
        Intent kioskIntent = startedActivity(splash, PurpleKioskActivity.class);
        return start(Robolectric.buildActivity(PurpleKioskActivity.class, kioskIntent));
    }

    /** Downloads the issue from the backend with its cell's button, opens it and returns the reader showing its pages. */
    static PurplePresenterActivity openIssue(PurpleKioskActivity kiosk, String title) {
        View control = issueCell(kiosk.getWindow().getDecorView(), title).findViewById(R.id.btn_issue_control);
        control.performClick();   // the download from the backend
        String open = kiosk.getString(R.string.open_issue);
        waitFor(() -> open.contentEquals(((TextView) control).getText()));
        control.performClick();   // open
        return openReader(kiosk);
    }

    /** The reader that the activity started, showing the issue's pages. */
    static PurplePresenterActivity openReader(Activity activity) {
        Intent readerIntent = startedActivity(activity, PurplePresenterActivity.class);
        PurplePresenterActivity reader = start(Robolectric.buildActivity(PurplePresenterActivity.class, readerIntent)).get();
        waitFor(() -> find(reader.getSupportFragmentManager(), IssuePagerFragment.class) != null);
        assertNotNull("the reader opened no pages", find(reader.getSupportFragmentManager(), IssuePagerFragment.class));
        return reader;
    }

    /** Sets the activity up as Android starts it, keeping it for {@link #leaveApp()}. */
    static <T extends Activity> ActivityController<T> start(ActivityController<T> controller) {
        STARTED.add(controller);
        return controller.setup();
    }

    /** The user leaves the app: the activities of this start are paused and stopped. */
    static void leaveApp() {
        for (ActivityController<?> controller : STARTED) {
            controller.pause().stop();
        }
    }

    /** The intent of the activity of the type that the activity started (skipping others). */
    static Intent startedActivity(Activity activity, Class<?> type) {
        Intent started;
        do {
            started = waitForStartedActivity(activity);
            assertNotNull(activity + " started no " + type.getSimpleName(), started);
        } while (!type.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /** The issue cell with the title. */
    static View issueCell(View view, String title) {
        return view(view, v -> v instanceof KioskIssueInfoView && text(v.findViewById(R.id.txt_issue_title), title));
    }

    static boolean text(View view, String text) {
        return view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    /** The first view of the tree that matches. */
    static View view(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = view(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The fragment of the type among the manager's fragments and their children. */
    static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            Object found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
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
