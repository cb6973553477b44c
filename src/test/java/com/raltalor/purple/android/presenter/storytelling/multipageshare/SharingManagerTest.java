package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.commons.bundle.SharingProperties;
import com.raltalor.purple.android.kiosk.KioskManager;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingManagerTest {

    private static final String SERVER_CONFIG = "{"
            + "\"shareTemplate\": {\"issueText\": \"Read this issue: {issueUrl}\"},"
            + "\"issueShareTemplate\": \"https://share.example.org/{appId}/{kioskId}/{issueId}?mode={mode}\","
            + "\"pageShareTemplate\": \"https://share.example.org/{appId}/{kioskId}/{issueId}/{pageId}?mode={mode}\""
            + "}";

    /** The app's configuration as the app status response delivers it. */
    private static ConfigurationManager configuration(final String serverJson, final ReleaseMode mode) {
        final AppConfig settings = serverJson != null ? new Gson().fromJson(serverJson, AppConfig.class) : null;
        return new ConfigurationManager() {
            @Override
            public String getAppId() {
                return "app-7";
            }

            @Override
            public ReleaseMode getReleaseMode() {
                return mode;
            }

            @Override
            public AppConfig getSettings() {
                return settings;
            }

            @Override
            public boolean isTrackingEnabled() {
                return false;
            }

            @Override
            public boolean isLoggingEnabled() {
                return false;
            }

            @Override
            public boolean isOfflineEnabled() {
                return false;
            }

            @Override
            public String getBaseUrl() {
                return "http://127.0.0.1/";
            }

            @Override
            public String getApiKey() {
                return "key";
            }
        };
    }

    /** A kiosk that only knows its id. */
    private static KioskManager kiosk(final String kioskId) {
        return (KioskManager) Proxy.newProxyInstance(KioskManager.class.getClassLoader(), new Class<?>[]{KioskManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getKioskId")) {
                        return kioskId;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    public void anIssueIsSharedWithTheIssueTextAndItsLink() {
        SharingManager sharingManager = new SharingManager(configuration(SERVER_CONFIG, ReleaseMode.RELEASE), kiosk("kiosk-1"));

        assertEquals("Read this issue: https://share.example.org/app-7/kiosk-1/issue-42?mode=release",
                sharingManager.getIssueShareText("publication-3/issue-42"));
    }

    @Test
    public void aPageIsSharedWithItsTextAndTheLinkOfItsAliasInTestMode() {
        SharingManager sharingManager = new SharingManager(configuration(SERVER_CONFIG, ReleaseMode.TEST), kiosk("kiosk-1"));
        SharingProperties sharing = new SharingProperties();
        sharing.setText("Look at this page");

        assertEquals("Look at this page https://share.example.org/app-7/kiosk-1/issue-42/cover?mode=test",
                sharingManager.getPageShareText("page-1", "cover", sharing, "issue-42"));
    }

    @Test
    public void aPageWithAnExternalUrlIsSharedWithThatUrl() {
        SharingManager sharingManager = new SharingManager(configuration(SERVER_CONFIG, ReleaseMode.RELEASE), kiosk("kiosk-1"));

        assertEquals("https://example.org/article", sharingManager.getPageShareText("page-1", null, null, "https://example.org/article", "issue-42"));
    }

    @Test
    public void withoutTemplatesPagesAreSharedAsTheAppsDeepLinkAndIssuesNotAtAll() {
        SharingManager sharingManager = new SharingManager(configuration("{}", ReleaseMode.RELEASE), kiosk(null));

        assertEquals("purple://kiosk/issue/issue-42/page/page-1/open", sharingManager.getPageShareText("page-1", "", null, null, "issue-42"));
        assertNull(sharingManager.getIssueShareText("publication-3/issue-42"));
    }

    @Test
    public void theShareIntentIsAChooserOfPlainText() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        Intent chooser = SharingUtils.getShareIntent("Look at this page", activity);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Look at this page", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(com.raltalor.purple.android.app.purple.R.string.recommendation), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
