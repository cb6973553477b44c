package com.raltalor.purple.android.app.purple.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rate-the-app prompt: sessions and days counted since the first start (or the last prompt) against the thresholds. */
@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private Application application;
    private SimplePersistentDataService preferences;
    private AppConfig appConfig;
    private final PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
    private final AppLifecycleService lifecycleService = () -> lifecycle;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("rating-test", Context.MODE_PRIVATE));
        MetadataManager metadata = new MetadataManager() {
            @Override public String resolve(String key) { return null; }
            @Override public void addListener(ConfigListener listener) { }
            @Override public void removeListener(ConfigListener listener) { }
        };
        appConfig = new AppConfig(application,
                new PurpleSettingsManager(application, new SimplePersistentDataService(application.getResources(),
                        application.getSharedPreferences("app_settings", Context.MODE_PRIVATE))), metadata);
        assertTrue("the rating prompt is enabled in the app's configuration", appConfig.isRatingEnabled());
    }

    private RatingManager startedManager() throws InterruptedException {
        RatingManager manager = RatingManager_Factory.create(() -> preferences, () -> appConfig, () -> lifecycleService).get();
        long end = System.currentTimeMillis() + 5000;
        while (!lifecycle.hasObservers() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return manager;
    }

    private void sessions(int count) {
        for (int i = 0; i < count; i++) {
            lifecycle.onNext(i % 2 == 0 ? AppLifecycleEvent.Started.INSTANCE : AppLifecycleEvent.Resumed.INSTANCE);
        }
    }

    /** As if the app (this version) was first started the given number of days ago. */
    private void firstStartedDaysAgo(int days) {
        preferences.store("RATING_PREF_VERSION", appConfig.getAppVersion());
        preferences.store("RATING_PREF_FIRST_START", System.currentTimeMillis() - days * DAY);
    }

    @Test
    public void aUserPastTheInitialSessionsAndDaysIsAskedOnceAndTheCountingStartsAgain() throws Exception {
        firstStartedDaysAgo(appConfig.getRatingInitialDays() + 1);
        RatingManager manager = startedManager();

        sessions(appConfig.getRatingInitialSessions());
        assertFalse("not more sessions than the threshold yet", manager.shouldShowDialog());

        sessions(1);
        assertTrue(manager.shouldShowDialog());
        assertFalse("asked once, then the repeat thresholds apply", manager.shouldShowDialog());
        assertEquals(0, preferences.restore("RATING_PREF_SESSIONS", -1));
    }

    @Test
    public void enoughSessionsInTooFewDaysDoNotAsk() throws Exception {
        firstStartedDaysAgo(appConfig.getRatingInitialDays() - 1);
        RatingManager manager = startedManager();

        sessions(appConfig.getRatingInitialSessions() + 5);

        assertFalse(manager.shouldShowDialog());
    }

    @Test
    public void afterThePromptTheRepeatingThresholdsApply() throws Exception {
        firstStartedDaysAgo(365);
        preferences.store("RATING_PREF_LAST_SHOWN", System.currentTimeMillis() - (appConfig.getRatingRepeatingDays() + 1) * DAY);
        RatingManager manager = startedManager();

        sessions(appConfig.getRatingRepeatingSessions());
        assertFalse(manager.shouldShowDialog());
        sessions(1);
        assertTrue(manager.shouldShowDialog());
    }

    @Test
    public void onlyStartsAndResumesCountAsSessions() throws Exception {
        firstStartedDaysAgo(appConfig.getRatingInitialDays() + 1);
        RatingManager manager = startedManager();

        for (int i = 0; i <= appConfig.getRatingInitialSessions(); i++) {
            lifecycle.onNext(AppLifecycleEvent.Paused.INSTANCE);
            lifecycle.onNext(AppLifecycleEvent.Stopped.INSTANCE);
        }

        assertEquals(0, preferences.restore("RATING_PREF_SESSIONS", 0));
        assertFalse(manager.shouldShowDialog());
    }

    @Test
    public void aNewAppVersionStartsTheCountingAgain() throws Exception {
        preferences.store("RATING_PREF_VERSION", "1.0.0");
        preferences.store("RATING_PREF_FIRST_START", System.currentTimeMillis() - 365 * DAY);
        preferences.store("RATING_PREF_SESSIONS", 1000);
        RatingManager manager = startedManager();

        assertEquals(appConfig.getAppVersion(), preferences.restore("RATING_PREF_VERSION", (String) null));
        assertEquals(0, preferences.restore("RATING_PREF_SESSIONS", 0));
        sessions(appConfig.getRatingInitialSessions() + 1);
        assertFalse("the days count from this version's first start", manager.shouldShowDialog());
    }
}
