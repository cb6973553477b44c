package com.raltalor.purple.android.commons.view.webview;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.news;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.proxy;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestKiosk;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HTML storefront's bridge over the real kiosk manager and issue storage, with the catalog and the issue packages
 * served by the backend stand-in; the page's side is the scripts the bridge runs in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class StorefrontJavaScriptInterfaceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestKiosk kiosk;
    private IssueStorage storage;
    private StorefrontJavaScriptInterface storefront;
    /** The scripts the bridge ran in the page. */
    private final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    /** The page: records the callbacks the bridge runs in it. */
    private class RecordingWebView extends PurpleWebView {
        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void executeJavaScript(String script) {
            scripts.add(script);
        }
    }

    @Before
    public void setUp() throws IOException {
        kiosk = new TestKiosk(KioskEventBusImpl::new).serve(folder, stub(SettingsManager.class), news(1, "", ""),
                news(2, " paid=\"true\" productId=\"news.2\"", ""));
        storage = kiosk.storage;
        kiosk.manage(kiosk);
        kiosk.synced();

        // the page is shown in a screen: the bridge posts its state events to the attached web view
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RecordingWebView webView = new RecordingWebView(activity);
        activity.setContentView(webView);
        storefront = new StorefrontJavaScriptInterface(webView);
        storefront.setKioskContext(kiosk);
        storefront.setDownloadManager(storage);
        storefront.setPurchasesManager(freeIssuesStore());
    }

    @After
    public void tearDown() {
        storefront.release();
        kiosk.server.stop();
    }

    @Test
    public void thePageGetsThePublicationsIssuesAndIssueStates() throws Exception {
        storefront.getPublications("p");
        JSONArray publications = result("_onPublicationsLoaded", "p");
        assertEquals(1, publications.length());
        assertEquals("news", publications.getJSONObject(0).getString("publicationId"));

        storefront.getIssues("news", "i");
        JSONArray issues = result("_onIssuesLoaded", "i");
        assertEquals(2, issues.length());

        storefront.getIssueStates(new String[]{"news-1", "news-2"}, "s");
        JSONArray states = result("_onIssueStatesLoaded", "s");
        assertEquals("AVAILABLE", stateOf(states, "news-1"));
        // news-2 is paid, and the store has no purchase of it
        assertEquals("PURCHASABLE", stateOf(states, "news-2"));
    }

    @Test
    public void thePageStartsAndDeletesADownload() throws Exception {
        Publication issue = kiosk.issue("news-1");
        storefront.hasIssueStateListeners(true);
        storefront.startDownload("news-1");
        idleUntil(() -> storage.isDownloaded(issue));
        assertTrue(new File(storage.getIssueFile(issue), "news-1.zip").exists()
                || storage.getIssueFile(issue).exists());
        // the page was told about the download as it went
        idleUntil(() -> scriptsContaining("INSTALLED") > 0 || scriptsContaining("DOWNLOADING") > 0);

        storefront.getIssueStates(new String[]{"news-1"}, "s");
        assertEquals("INSTALLED", stateOf(result("_onIssueStatesLoaded", "s"), "news-1"));

        storefront.deleteIssue("news-1", "d");
        String deleted = awaitScript("_onIssueDeleted", "d");
        assertFalse(storage.isDownloaded(issue));
        assertTrue(deleted, deleted.contains("\"state\":\"AVAILABLE\""));
    }

    private int scriptsContaining(String text) {
        synchronized (scripts) {
            int count = 0;
            for (String script : scripts) {
                if (script.contains(text)) {
                    count++;
                }
            }
            return count;
        }
    }

    private static String stateOf(JSONArray states, String issueId) throws Exception {
        for (int i = 0; i < states.length(); i++) {
            JSONObject state = states.getJSONObject(i);
            if (issueId.equals(state.getString("issueId"))) {
                return state.getString("state");
            }
        }
        return null;
    }

    private String awaitScript(String callback, String callbackId) {
        String prefix = "window.purple.storefront." + callback + "(\"" + callbackId + "\", ";
        final String[] found = new String[1];
        idleUntil(() -> {
            synchronized (scripts) {
                for (String script : scripts) {
                    if (script.startsWith(prefix)) {
                        found[0] = script;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0].substring(prefix.length(), found[0].length() - 2);
    }

    private JSONArray result(String callback, String callbackId) throws Exception {
        return new JSONArray(awaitScript(callback, callbackId));
    }

    /** The purchases as the store reports them: every issue is accessible, only the free ones are owned. */
    private static StoreManager freeIssuesStore() {
        return proxy(StoreManager.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "isExpired":
                    return true;
                case "isPurchased":
                    return !((Publication) args[0]).isPaid();
                default:
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }
}
