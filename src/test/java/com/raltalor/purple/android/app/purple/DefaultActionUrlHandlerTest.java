package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.backend.KioskBackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * The app's action urls as the default handler opens them from the activity in front: web pages in the in-app
 * browser, external urls in the browser, mailto in a mail app, tel in the dialer, and the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class DefaultActionUrlHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;
    private ScreensTestApp app;
    private final List<ActionUrlHandler> registered = new ArrayList<>();
    private DefaultActionUrlHandler handler;
    private Activity front;
    private org.robolectric.android.controller.ActivityController<Activity> frontController;

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.getRoot()).start();
        app = (ScreensTestApp) RuntimeEnvironment.getApplication();
        app.connect(server);
        ActionUrlManager manager = new ActionUrlManager() {
            @Override public void addActionUrlHandler(ActionUrlHandler h) { registered.add(h); }
            @Override public void removeActionUrlHandler(ActionUrlHandler h) { registered.remove(h); }
            @Override public boolean handleActionUrl(String url, Map<String, String> parameters) { return false; }
        };
        handler = new DefaultActionUrlHandler(app, manager, app.config, null, null);
        frontController = Robolectric.buildActivity(Activity.class).setup();
        front = frontController.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean handle(String url) {
        return handler.handleActionUrl(new ActionUrl(Uri.parse(url)));
    }

    private Intent next() {
        return shadowOf(front).getNextStartedActivity();
    }

    @Test
    public void aWebPageOpensInTheInAppBrowser() {
        assertEquals(List.of(handler), registered);
        assertTrue(handle("https://example.org/help.html"));

        Intent browser = next();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/help.html", browser.getStringExtra("EXTRA_URL"));
        assertTrue(browser.getBooleanExtra("EXTRA_CONTROLS", false));
    }

    @Test
    public void anExternalUrlOpensInTheDevicesBrowser() {
        assertTrue(handle("purple://app/open/external/url/" + Uri.encode("https://example.org/a?b=c")));

        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/a?b=c"), view.getData());
    }

    @Test
    public void aMailtoLinkOpensAMailAppWithItsAddressSubjectAndBody() {
        assertTrue(handle("mailto:editor@example.org?cc=desk@example.org&subject=Letter&body=Hello%5CnWorld"));

        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"editor@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"desk@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Letter", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello\nWorld", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPhoneNumberOpensTheDialer() {
        assertTrue(handle("tel:+4930123456"));

        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+4930123456"), dial.getData());
    }

    @Test
    public void theAppsSettingsAndInfoScreensOpenFromTheirUrls() {
        assertTrue(handle("purple://app/settings/open"));
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());

        assertTrue(handle("purple://app/info/open"));
        assertEquals(AppInfoActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void refusedAndUnknownUrlsAreLeftToOtherHandlers() {
        assertFalse(handle("purple://app/manager/connect/open"));
        assertEquals(app.config.isComposerConnectEnabled(), handle("purple://app/composer/connect/open"));
        assertFalse(handle("purple://kiosk/unknown"));
        if (!app.config.isComposerConnectEnabled()) {
            assertNull(next());
        }
    }

    @Test
    public void withNoActivityInFrontAWebPageStillOpensInANewTask() {
        frontController.pause().stop();
        assertTrue(handle("http://example.org/"));

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
