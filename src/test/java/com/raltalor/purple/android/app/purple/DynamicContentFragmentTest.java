package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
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
import org.robolectric.annotation.Config;

/**
 * An app page shown embedded in the current screen: its browser loads the page's file, its menu entry leaves the
 * app menu while it is shown, and the browser's back goes back in the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserTestApp.class)
public class DynamicContentFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;
    private BrowserTestApp app;

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.newFolder("backend")).start();
        app = (BrowserTestApp) RuntimeEnvironment.getApplication();
        app.connect(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theEmbeddedPageLoadsItsFileInABrowserAndLeavesTheMenuWhileShown() {
        String actionUrl = "purple://app/resource/dynamic/imprint.html?display_mode=embedded";
        String fileUrl = "file:///data/resources/default/imprint.html?display_mode=embedded";
        InAppBrowserActivity host = Robolectric.buildActivity(InAppBrowserActivity.class,
                InAppBrowserActivity.createIntent(app, server.url() + "start.html", null, true, false, true, false, false))
                .setup().get();
        Fragment page = DynamicContentFragment.newInstance(actionUrl, fileUrl, "Imprint", true, false, true, false);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container_web_fragment, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment browser = page.getChildFragmentManager().findFragmentById(R.id.container_web_fragment);
        assertTrue(browser instanceof BrowserFragment);
        ViewGroup container = browser.getView().findViewById(R.id.container_inapp_browser);
        assertEquals(fileUrl, shadowOf((PurpleWebView) container.getChildAt(0)).getLastLoadedUrl());
        assertEquals(List.of(actionUrl), app.removedMenuItems);

        ((BrowserFragment) browser).goBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }
}
