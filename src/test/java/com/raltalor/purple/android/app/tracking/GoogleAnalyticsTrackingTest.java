package com.raltalor.purple.android.app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.purple.errors.PreviewAppErrorReporter;
import com.raltalor.purple.android.app.purple.tracking.TrackingManagerImpl;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.googleanalytics.GoogleAnalyticsTrackingService;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;
import com.raltalor.purple.android.presenter.PresenterScope;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Google Analytics tracker that {@code R.array.app_tracking_services} names: the tracking manager's events,
 * views and purchases become hits with the templates of the {@code google_analytics} provider config.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTrackingTest {

    private static final String CONFIG = "{\"google_analytics\": {"
            + "\"events\": {\"share\": {\"templates\": {\"category\": \"Sharing\", \"action\": \"Share {{ISSUE_NAME}}\", \"label\": \"kiosk\"}}},"
            + "\"views\": {\"issue\": {\"templates\": {\"name\": \"Issue {{ISSUE_NAME}}\"}}}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;

    private BaseTrackingServiceTest.MapSettings settings;

    private File resourcesDir;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        application = RuntimeEnvironment.getApplication();
        settings = new BaseTrackingServiceTest.MapSettings();
        resourcesDir = folder.newFolder("resources");
        try (OutputStream out = new FileOutputStream(new File(resourcesDir, "tracking_config.json"))) {
            out.write(CONFIG.getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void anEventReachesGoogleAnalyticsAsAHitWithItsCategoryAndAction() {
        TrackingManagerImpl manager = createManager();
        GoogleAnalyticsTrackingService service = gaService(manager);
        shadowOf(Looper.getMainLooper()).idle();

        manager.trackEvent(new Action("share", "Spring"));

        List<Map<String, String>> hits = analytics().getStoredHits();
        assertEquals(1, hits.size());
        Map<String, String> hit = hits.get(0);
        assertEquals("event", hit.get("&t"));
        assertEquals("Sharing", hit.get("&ec"));
        assertEquals("Share Spring", hit.get("&ea"));
        assertEquals("kiosk", hit.get("&el"));
        assertEquals(application.getString(com.raltalor.purple.android.app.purple.R.string.tracking_google_analytics_id), hit.get("&tid"));
        assertEquals("google_analytics", service.getName());
    }

    @Test
    public void viewsSetTheScreenNameAndPurchasesCarryProductCurrencyAndTheReferrerAndDeepLinkCampaigns() {
        TrackingManagerImpl manager = createManager();
        gaService(manager);
        shadowOf(Looper.getMainLooper()).idle();

        manager.trackIntent(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=play&utm_medium=organic"));
        manager.trackUri(Uri.parse("purple://kiosk?utm_source=newsletter&utm_campaign=spring"));
        manager.trackView(new View("issue", "Spring"));
        manager.trackPurchase(new Purchase("buy_issue"));

        List<Map<String, String>> hits = analytics().getStoredHits();
        assertEquals(2, hits.size());
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("Issue Spring", hits.get(0).get("&cd"));
        assertEquals("newsletter", hits.get(0).get("&cs"));
        assertEquals("organic", hits.get(0).get("&cm"));
        assertNull(hits.get(1).get("&cm"));
        Map<String, String> purchase = hits.get(1);
        assertEquals("purchase", purchase.get("&pa"));
        assertEquals("Play Store", purchase.get("&ta"));
        assertEquals("2.99", purchase.get("&tr"));
        assertEquals("com.example.issue", purchase.get("&pr1id"));
        assertEquals("1", purchase.get("&pr1qt"));
        assertEquals("EUR", purchase.get("&cu"));
        assertEquals("spring", purchase.get("&cn"));
    }

    @Test
    public void optingOutOptsGoogleAnalyticsOutAndNoHitIsStored() {
        TrackingManagerImpl manager = createManager();
        gaService(manager);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(analytics().getAppOptOut());

        settings.setBooleanSetting("pref_tracking_enabled", false);
        manager.trackEvent(new Action("share", "Spring"));

        assertTrue(analytics().getAppOptOut());
        assertEquals(0, analytics().getStoredHits().size());

        settings.setBooleanSetting("pref_tracking_enabled", true);
        assertFalse(analytics().getAppOptOut());
    }

    @Test
    public void anEventWithoutGoogleAnalyticsTemplatesIsSentWithoutCategory() {
        TrackingManagerImpl manager = createManager();
        gaService(manager);
        shadowOf(Looper.getMainLooper()).idle();

        manager.trackEvent(new Action("open", "Spring"));

        Map<String, String> hit = analytics().getStoredHits().get(0);
        assertNull(hit.get("&ec"));
        assertNull(hit.get("&ea"));
    }

    @Test
    public void thePresenterScopeHandsEachPresenterEventToTheTrackersByItsType() {
        TrackingManagerImpl manager = createManager();
        gaService(manager);
        shadowOf(Looper.getMainLooper()).idle();
        PresenterScope presenterScope = new PresenterScope(manager);

        assertTrue(presenterScope.track(new Action("share", "Spring")));
        assertTrue(presenterScope.track(new View("issue", "Spring")));
        assertFalse(presenterScope.track(new BasicTrackingEvent("unknown")));

        List<Map<String, String>> hits = analytics().getStoredHits();
        assertEquals(2, hits.size());
        assertEquals("Sharing", hits.get(0).get("&ec"));
        assertEquals("Issue Spring", hits.get(1).get("&cd"));
    }

    private GoogleAnalytics analytics() {
        return GoogleAnalytics.getInstance(application);
    }

    private static GoogleAnalyticsTrackingService gaService(TrackingManagerImpl manager) {
        for (Tracker tracker : manager.getTrackers()) {
            if (tracker instanceof GoogleAnalyticsTrackingService) {
                return (GoogleAnalyticsTrackingService) tracker;
            }
        }
        throw new AssertionError("no Google Analytics tracker in " + manager.getTrackers());
    }

    private TrackingManagerImpl createManager() {
        return new TrackingManagerImpl(application, new DirectoryResources(resourcesDir), settings, null, null, null,
                new PreviewAppErrorReporter());
    }

    /** The dynamic resources as the app's resource manager hands them out: files of one folder. */
    private static final class DirectoryResources implements FontManager {

        private final File dir;

        DirectoryResources(File dir) {
            this.dir = dir;
        }

        @Override
        public void registerListener(FontListener listener) {
        }

        @Override
        public File getFontFile(String filename) {
            File file = new File(dir, filename);
            return file.exists() ? file : null;
        }

        @Override
        public Typeface loadTypeface(String filename) {
            return Typeface.createFromFile(getFontFile(filename));
        }

        @Override
        public Observable<File> downloadFont(String url) {
            return Observable.error(new UnsupportedOperationException(url));
        }
    }

    private static class Action extends BasicTrackingEvent implements TrackActionEvent {
        Action(String key, String issueName) {
            super(key);
            addOptionalParameter("issue_name", issueName);
        }
    }

    private static class View extends BasicTrackingEvent implements TrackViewEvent {
        View(String key, String issueName) {
            super(key);
            addOptionalParameter("issue_name", issueName);
        }
    }

    private static class Purchase extends BasicTrackingEvent implements TrackPurchaseEvent {
        Purchase(String key) {
            super(key);
        }

        @Override
        public String getProductId() {
            return "com.example.issue";
        }

        @Override
        public Double getPrice() {
            return 2.99;
        }

        @Override
        public String getCurrencyCode() {
            return "EUR";
        }

        @Override
        public String getAffiliation() {
            return "Play Store";
        }
    }
}
