package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.commons.bundle.SharingProperties;
import com.raltalor.purple.android.commons.content.PurpleContentProvider;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.TestObserver;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    /**
     * The share page picker as the share dialog runs it: the picker's grid of the issue's pages, two of them tapped,
     * then the dialog's share of the picked pages.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void twoPagesPickedInThePickerAreSharedWithBothTexts() {
        SharingManager sharingManager = new SharingManager(configuration(SERVER_CONFIG, ReleaseMode.RELEASE), kiosk("kiosk-1"));
        SharingProperties sharing = new SharingProperties();
        sharing.setText("Look at this page");
        List<MultiSharePage> pages = Arrays.asList(
                new MultiSharePage("page-1", "cover", "1", 0, sharing, null, false),
                new MultiSharePage("page-2", "news", "2", 1, sharing, null, false),
                new MultiSharePage("page-3", "sport", "3", 2, sharing, null, false));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IssueStorage storage = (IssueStorage) Proxy.newProxyInstance(IssueStorage.class.getClassLoader(),
                new Class<?>[]{IssueStorage.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getVersion":
                            return 1;
                        case "getFile":
                            return folder.getRoot();
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        MultiPageShareAdapter adapter = new MultiPageShareAdapter(activity, pages,
                new PurpleContentProvider(storage, "news/issue-42", -1));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        TestObserver<Boolean> shareEnabled = adapter.getSelectionUpdates().test();

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        String shared = Observable.fromIterable(adapter.getPages())
                .filter((Predicate<MultiSharePage>) SelectedPageFilter.instance)
                .map(page -> sharingManager.getPageShareText(page.getId(), page.getAlias(), page.getSharing(), "issue-42"))
                .reduce((BiFunction<String, String, String>) TextJoiner.instance)
                .blockingGet();

        shareEnabled.assertValues(false, true, true);
        assertEquals("Look at this page https://share.example.org/app-7/kiosk-1/issue-42/cover?mode=release\n"
                + "Look at this page https://share.example.org/app-7/kiosk-1/issue-42/sport?mode=release", shared);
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
