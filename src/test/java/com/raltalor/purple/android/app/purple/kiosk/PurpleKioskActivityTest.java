package com.raltalor.purple.android.app.purple.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.rating.RatingDialogFragment;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.backend.KioskBackendServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The kiosk activity hosts the kiosk module's home screen, takes the screens the kiosk opens from elsewhere, opens
 * contents in the reader and handles the app's action urls while in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class PurpleKioskActivityTest {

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

    @Test
    public void theKioskShowsTheKioskModulesHomeScreenWithTheIntentsExtras() {
        Intent intent = PurpleKioskActivity.createIntent(app).putExtra("TITLE", "All issues");
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Purple", "All issues"), ScreensTestApp.texts(kiosk));
        assertTrue(kiosk.getSupportFragmentManager().findFragmentById(com.raltalor.purple.android.app.purple.R.id.container)
                instanceof ScreensTestApp.HomeFragment);
    }

    @Test
    public void aScreenTheKioskOpensFromElsewhereReplacesTheContent() {
        ActivityController<PurpleKioskActivity> controller = Robolectric.buildActivity(PurpleKioskActivity.class,
                PurpleKioskActivity.createIntent(app)).setup();
        Bundle args = new Bundle();
        args.putString("TITLE", "Purchases");
        Intent open = PurpleKioskActivity.createIntent(app)
                .putExtra(PurpleKioskActivity.EXTRA_TARGET_FRAGMENT_CLASSNAME, ScreensTestApp.HomeFragment.class.getName())
                .putExtra(PurpleKioskActivity.EXTRA_TARGET_FRAGMENT_ARGS, args);

        controller.newIntent(open);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ScreensTestApp.texts(controller.get()).contains("Purchases"));
    }

    @Test
    public void anOpenedIssueGoesToTheReaderWithItsArguments() {
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, PurpleKioskActivity.createIntent(app))
                .setup().get();
        Bundle args = new Bundle();
        args.putString("ARG_ISSUE_ID", "weekly-1");

        assertTrue(app.kiosk.openContent("weekly-1", args, TransitionType.FADE));

        Intent reader = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(List.of("weekly-1"), reader.getStringArrayListExtra("EXTRA_CONTENT_IDS"));
        assertEquals("weekly-1", reader.getBundleExtra("EXTRA_CONTENT_ARGS").getString("ARG_ISSUE_ID"));
    }

    @Test
    public void whenTheRatingRulesSayItIsTimeTheKioskAsksForARatingOnce() {
        assertEquals(null, Robolectric.buildActivity(PurpleKioskActivity.class, PurpleKioskActivity.createIntent(app))
                .setup().get().getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.TAG));

        // a month and 20 sessions after the first start
        app.storage.store("RATING_PREF_FIRST_START", System.currentTimeMillis() - java.util.concurrent.TimeUnit.DAYS.toMillis(30));
        app.storage.store("RATING_PREF_SESSIONS", 20);
        ActivityController<PurpleKioskActivity> controller = Robolectric.buildActivity(PurpleKioskActivity.class,
                PurpleKioskActivity.createIntent(app)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.TAG) instanceof RatingDialogFragment);

        controller.pause().stop().destroy();
        PurpleKioskActivity next = Robolectric.buildActivity(PurpleKioskActivity.class, PurpleKioskActivity.createIntent(app)).setup().get();
        assertEquals("asked once", null, next.getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.TAG));
    }

    @Test
    public void whileInFrontTheKioskHandlesTheAppsActionUrls() {
        ActivityController<PurpleKioskActivity> controller = Robolectric.buildActivity(PurpleKioskActivity.class,
                PurpleKioskActivity.createIntent(app)).setup();

        assertTrue(app.actionUrlDelegate.handleUrl("purple://app/settings/open").blockingGet());
        assertFalse(app.actionUrlDelegate.handleUrl("unknown:x").blockingGet());

        controller.pause();
        assertFalse("in the background the urls are not handled", app.actionUrlDelegate.handleUrl("purple://app/info/open").blockingGet());
        assertEquals(List.of("purple://app/settings/open", "unknown:x"), app.handledUrls);
    }
}
