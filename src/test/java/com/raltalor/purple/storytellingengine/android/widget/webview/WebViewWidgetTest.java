package com.raltalor.purple.storytellingengine.android.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web view of a page document showing a page of the bundle; its links that are no web pages reach the app as
 * actions.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StorytellingEngine engine;

    private final PageHarness.ActionRecorder recorder = new PageHarness.ActionRecorder();

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    /** Robolectric's web view loads nothing: tell the page's client that the loaded page has finished. */
    private static void finishLoading(Activity activity) {
        WebView webView = PageHarness.find(activity.getWindow().getDecorView(), WebView.class);
        if (webView != null && shadowOf(webView).getLastLoadedUrl() != null
                && shadowOf(webView).getWebViewClient() != null) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        }
    }

    private WebView showWebPage(String id) throws Exception {
        Files.write(new File(folder.getRoot(), "page.html").toPath(),
                "<html><head></head><body><a href=\"pkapp://action/go\">go</a></body></html>"
                        .getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = PageHarness.show(activity, folder.getRoot(), id,
                "<stage id=\"page\" width=\"400\" height=\"200\" version=\"1.3.0\">"
                        + "<scene id=\"main\" width=\"400\" height=\"200\">"
                        + "<webView id=\"w1\" x=\"0\" y=\"0\" width=\"400\" height=\"200\" url=\"page.html\"/>"
                        + "</scene></stage>", recorder, builder -> { }, () -> finishLoading(activity));
        StorytellingWebView widgetView = PageHarness.find(engine.getView(), StorytellingWebView.class);
        assertNotNull("the page shows the web view", widgetView);
        WebView webView = PageHarness.find(widgetView, WebView.class);
        assertNotNull(webView);
        return webView;
    }

    @Test
    public void theBundlePageIsLoadedAndAnActionLinkReachesTheApp() throws Exception {
        WebView webView = showWebPage("web-link");
        File page = new File(folder.getRoot(), "page.html");
        PageHarness.await("the page to load", () -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "pkapp://action/go"));
        PageHarness.await("the action", () -> !recorder.actions.isEmpty());
        assertEquals("pkapp://action/go", ((ValueAction) recorder.actions.get(0)).getValue());

        // web pages and bundle files stay in the view
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file://" + page.getAbsolutePath()));
        assertEquals(1, recorder.actions.size());
    }

    @Test
    public void theEventScriptGoesIntoTheHeadOfEveryPage() throws Exception {
        WebView webView = showWebPage("web-script");
        StorytellingWebViewClient client = (StorytellingWebViewClient) shadowOf(webView).getWebViewClient();

        String withHead = client.injectEventListener("<html><head><title>t</title></head><body></body></html>");
        assertTrue(withHead.startsWith("<html><head><script type=\"application/javascript\">"));
        assertTrue(withHead.contains("downConsumed"));

        String withoutHead = client.injectEventListener("<html><body></body></html>");
        assertTrue(withoutHead.startsWith("<html><head><script"));
        assertTrue(withoutHead.endsWith("</script></head><body></body></html>"));
    }
}
