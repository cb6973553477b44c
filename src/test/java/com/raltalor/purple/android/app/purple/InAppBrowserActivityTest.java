package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app browser: the page in the browser fragment's web view, the controls (back, forward, reload, open in the
 * external browser), issue content served for {@code purple-content://} URLs, and the error dialog when the page
 * fails to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserTestApp.class)
public class InAppBrowserActivityTest {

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

    private InAppBrowserActivity open(String url, boolean controls, boolean allowOpenExternal) {
        Intent intent = InAppBrowserActivity.createIntent(app, url, "Help", true, false, true, controls, allowOpenExternal);
        InAppBrowserActivity activity = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static BrowserFragment browser(InAppBrowserActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container_web_fragment);
        assertTrue(fragment instanceof BrowserFragment);
        return (BrowserFragment) fragment;
    }

    private static PurpleWebView webView(InAppBrowserActivity activity) {
        View container = browser(activity).getView().findViewById(R.id.container_inapp_browser);
        return (PurpleWebView) ((android.view.ViewGroup) container).getChildAt(0);
    }

    @Test
    public void theBrowserLoadsThePageAndItsControlsGoBackForwardReloadAndOpenExternally() {
        String url = server.url() + "help.html";
        InAppBrowserActivity activity = open(url, true, true);
        PurpleWebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("_media"));
        assertNotNull(shadow.getJavascriptInterface("_metadata"));

        Toolbar controls = browser(activity).getView().findViewById(R.id.toolbar_inapp_browser_bottom);
        assertEquals(View.VISIBLE, controls.getVisibility());
        Menu menu = controls.getMenu();
        assertTrue(menu.findItem(R.id.action_open_external).isVisible());

        // the web view's history: an earlier page, then this one
        shadow.pushEntryToHistory(server.url() + "index.html");
        shadow.pushEntryToHistory(url);
        BrowserFragment browser = browser(activity);
        browser.onMenuItemClick(menu.findItem(R.id.action_back));
        browser.onMenuItemClick(menu.findItem(R.id.action_forward));
        browser.onMenuItemClick(menu.findItem(R.id.action_reload));
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());

        browser.onMenuItemClick(menu.findItem(R.id.action_open_external));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse(webView.getUrl()), external.getData());
    }

    @Test
    public void withoutControlsTheBarIsHiddenAndOpenExternalIsOnlyOfferedWhenAllowed() {
        InAppBrowserActivity plain = open(server.url() + "help.html", false, true);
        assertEquals(View.GONE, browser(plain).getView().findViewById(R.id.toolbar_inapp_browser_bottom).getVisibility());

        InAppBrowserActivity closed = open(server.url() + "help.html", true, false);
        Toolbar controls = browser(closed).getView().findViewById(R.id.toolbar_inapp_browser_bottom);
        assertFalse(controls.getMenu().findItem(R.id.action_open_external).isVisible());
    }

    @Test
    public void purpleContentUrlsAreServedFromTheIssueFolderAndNothingOutsideIt() throws Exception {
        File issue = folder.newFolder("issue-1");
        Files.write(new File(issue, "page.html").toPath(), "<p>page one</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(folder.newFile("secret.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        app.addIssueFolder("issue-1", issue);
        InAppBrowserActivity activity = open("purple-content://issue-1/page.html", false, false);
        PurpleWebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        WebResourceResponse page = client.shouldInterceptRequest(webView, "purple-content://issue-1/page.html");
        assertEquals("<p>page one</p>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("text/html", page.getMimeType());

        WebResourceResponse missing = client.shouldInterceptRequest(webView, "purple-content://issue-1/none.html");
        assertEquals(404, missing.getStatusCode());
        WebResourceResponse outside = client.shouldInterceptRequest(webView, "purple-content://issue-1/../secret.txt");
        assertEquals(404, outside.getStatusCode());
        // an unknown issue is left to the web view (which fails the load)
        assertNull(client.shouldInterceptRequest(webView, "purple-content://issue-2/page.html"));
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorDialogAndItsOkGoesBack() {
        String url = server.url() + "missing.html";
        InAppBrowserActivity activity = open(url, true, false);
        PurpleWebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        shadowOf(webView).pushEntryToHistory(url);

        client.onReceivedHttpError(webView, request(url, true), new WebResourceResponse("text/html", "utf-8", 404,
                "Not Found", Collections.emptyMap(), null));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        ErrorDialogFragment dialog = (ErrorDialogFragment) browser(activity).getChildFragmentManager()
                .findFragmentByTag(ErrorDialogFragment.TAG);
        assertNotNull(dialog);
        assertEquals(url, dialog.getUrl());
        shadowOf(webView).pushEntryToHistory("about:blank");

        // its OK: nothing to go back to in the history, so the browser closes
        ((android.support.v7.app.AlertDialog) dialog.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSubresourceShowsNoDialog() {
        InAppBrowserActivity activity = open(server.url() + "help.html", true, false);
        PurpleWebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request(server.url() + "style.css", false),
                new WebResourceResponse("text/css", "utf-8", 404, "Not Found", Collections.emptyMap(), null));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(browser(activity).getChildFragmentManager().findFragmentByTag(ErrorDialogFragment.TAG));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
