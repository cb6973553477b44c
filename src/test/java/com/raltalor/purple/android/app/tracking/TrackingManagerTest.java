package com.raltalor.purple.android.app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.errors.PreviewAppErrorReporter;
import com.raltalor.purple.android.app.purple.tracking.TrackingManagerImpl;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The tracking manager creates the trackers named in {@code R.array.app_tracking_services}, loads the default
 * tracking config merged with the dynamic {@code tracking_config.json}, holds events back until then and drops
 * everything while the user has opted out.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;

    private BaseTrackingServiceTest.MapSettings settings;

    private PreviewAppErrorReporter errorReporter;

    private File resourcesDir;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        application = RuntimeEnvironment.getApplication();
        settings = new BaseTrackingServiceTest.MapSettings();
        errorReporter = new PreviewAppErrorReporter();
        resourcesDir = folder.newFolder("resources");
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void eventsViewsPurchasesAndAttributesReachTheTrackerOnceTheConfigIsLoaded() {
        TrackingManagerImpl manager = createManager();
        assertEquals(2, manager.getTrackers().size());
        assertTrue(manager.getTrackers().stream().anyMatch(tracker -> tracker instanceof LogTracker));

        manager.trackEvent(new Action("share"));
        manager.trackView(new View("issue", "Spring"));
        manager.trackPurchase(new Purchase("buy_issue"));
        manager.setAttribute("user_role", "subscriber");
        manager.setFlag("push_enabled", true);
        assertEquals(0, tracked().size());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(
                "event share {}",
                "view Issue Spring {}",
                "purchase buy_issue {} product=com.example.issue price=2.99 EUR affiliation=Play Store",
                "attribute user_role=subscriber",
                "flag push_enabled=true"), tracked());
    }

    @Test
    public void nothingIsTrackedWhileTheUserHasOptedOut() {
        TrackingManagerImpl manager = createManager();
        assertEquals(Boolean.TRUE, settings.getBooleanSetting("pref_tracking_enabled"));
        settings.setBooleanSetting("pref_tracking_enabled", false);

        manager.trackEvent(new Action("share"));
        shadowOf(Looper.getMainLooper()).idle();
        manager.trackView(new View("issue", "Spring"));
        manager.trackPurchase(new Purchase("buy_issue"));
        manager.setAttribute("user_role", "subscriber");
        manager.setFlag("push_enabled", true);

        assertEquals(0, tracked().size());

        settings.setBooleanSetting("pref_tracking_enabled", true);
        manager.trackEvent(new Action("open"));
        assertEquals(List.of("event open {}"), tracked());
    }

    @Test
    public void anOptOutStoredBeforeStartIsKept() {
        settings.setBooleanSetting("pref_tracking_enabled", false);
        TrackingManagerImpl manager = createManager();
        shadowOf(Looper.getMainLooper()).idle();

        manager.trackEvent(new Action("share"));

        assertEquals(Boolean.FALSE, settings.getBooleanSetting("pref_tracking_enabled"));
        assertEquals(0, tracked().size());
    }

    @Test
    public void theDynamicConfigIsMergedOverTheDefaultWhenTheResourcesChange() throws Exception {
        TrackingManagerImpl manager = createManager();
        shadowOf(Looper.getMainLooper()).idle();
        write("tracking_config.json", "{\"log\": {\"events\": {"
                + "\"share\": {\"enabled\": false},"
                + "\"open\": {\"templates\": {\"name\": \"Open {{ISSUE_NAME}}\"}, \"parameters\": {\"where\": \"kiosk\"}}}}}");

        manager.onFinished(true);
        shadowOf(Looper.getMainLooper()).idle();
        manager.trackEvent(new Action("share"));
        manager.trackEvent(new Action("open", "Spring"));
        manager.trackView(new View("issue", "Spring"));

        assertEquals(List.of("event Open Spring {where=kiosk}", "view Issue Spring {}"), tracked());
    }

    @Test
    public void aProviderCanSwitchEventsOffByDefaultAndOnOneByOneAndRenameAttributes() throws Exception {
        write("tracking_config.json", "{\"log\": {\"eventsEnabledByDefault\": false,"
                + "\"events\": {\"open\": {\"enabled\": true}},"
                + "\"attributes\": {\"user_role\": {\"templates\": {\"name\": \"role\"}}, \"push_enabled\": {\"enabled\": false}}}}");
        TrackingManagerImpl manager = createManager();
        shadowOf(Looper.getMainLooper()).idle();

        manager.trackEvent(new Action("share"));
        manager.trackEvent(new Action("open"));
        manager.setAttribute("user_role", "subscriber");
        manager.setFlag("push_enabled", true);

        assertEquals(List.of("event open {}", "attribute role=subscriber"), tracked());
    }

    @Test
    public void anInvalidDynamicConfigIsReportedAndTheDefaultConfigApplies() throws Exception {
        write("tracking_config.json", "{ not json");
        List<ErrorReporter.Error> errors = new ArrayList<>();
        errorReporter.errors().subscribe(errors::add);

        TrackingManagerImpl manager = createManager();
        shadowOf(Looper.getMainLooper()).idle();
        manager.trackView(new View("issue", "Spring"));

        assertEquals(1, errors.size());
        assertEquals("tracking_config.json", errors.get(0).getFileName());
        assertEquals(List.of("view Issue Spring {}"), tracked());
    }

    private TrackingManagerImpl createManager() {
        FontManager resources = new DirectoryResources(resourcesDir);
        return new TrackingManagerImpl(application, resources, settings, null, null, null, errorReporter);
    }

    private void write(String name, String content) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(resourcesDir, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The lines the log tracker wrote for events, views, purchases, attributes and flags. */
    private static List<String> tracked() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogTracker.TAG)) {
            if (!item.msg.startsWith("tracking ")) {
                lines.add(item.msg);
            }
        }
        return lines;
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
        Action(String key) {
            super(key);
        }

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
