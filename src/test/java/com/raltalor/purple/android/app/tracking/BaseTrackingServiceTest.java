package com.raltalor.purple.android.app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The base every tracker builds on: it follows the opt-out preference and fills the config's templates.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTrackingServiceTest {

    private MapSettings settings;

    private SwitchTrackingManager trackingManager;

    private RecordingTracker tracker;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        settings = new MapSettings();
        trackingManager = new SwitchTrackingManager();
        tracker = new RecordingTracker(application, settings, trackingManager);
    }

    @Test
    public void optingOutInTheSettingsSwitchesTheTrackerOff() {
        assertEquals(1, settings.listeners.size());
        assertSame(tracker, settings.listeners.get(0));

        settings.setBooleanSetting("pref_tracking_enabled", false);
        settings.setBooleanSetting("pref_tracking_enabled", true);

        assertEquals(java.util.Arrays.asList(false, true), tracker.enabledChanges);
    }

    @Test
    public void otherSettingsLeaveTheTrackerAlone() {
        settings.setBooleanSetting("pref_storage_default", false);

        assertTrue(tracker.enabledChanges.isEmpty());
    }

    @Test
    public void trackingStateIsTheManagersOptOutState() {
        trackingManager.enabled = false;
        assertFalse(tracker.isTrackingEnabled());
        trackingManager.enabled = true;
        assertTrue(tracker.isTrackingEnabled());
    }

    @Test
    public void templatesAreFilledWithTheEventParametersByUpperCaseName() {
        Map<String, String> params = new HashMap<>();
        params.put("issue_name", "Spring");
        params.put("page", "3");

        assertEquals("Issue Spring / page 3", BaseTrackingService.fillTemplate(" Issue {{ISSUE_NAME}} / page {{PAGE}} ", params));
        assertEquals("view ", BaseTrackingService.fillTemplate("view {{EMPTY}}", Collections.singletonMap("empty", null)));
        assertEquals("", BaseTrackingService.fillTemplate("", params));
    }

    /** A tracker that records what the base class hands on. */
    static class RecordingTracker extends BaseTrackingService {

        final List<Boolean> enabledChanges = new ArrayList<>();

        RecordingTracker(Application application, SettingsManager settings, TrackingManager trackingManager) {
            super(application, settings, null, null, trackingManager, null);
        }

        @Override
        protected void onTrackingEnabledChanged(boolean isTrackingEnabled) {
            enabledChanges.add(isTrackingEnabled);
        }

        @Override
        public String getName() {
            return "recording";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        public void init() {
        }

        @Override
        public void trackEvent(TrackActionEvent event, EventConfig config) {
        }

        @Override
        public void trackView(TrackViewEvent event, EventConfig config) {
        }

        @Override
        public void trackPurchase(TrackPurchaseEvent event, EventConfig config) {
        }

        @Override
        public void setAttribute(String key, String name, String value) {
        }

        @Override
        public void setFlag(String key, String name, boolean value) {
        }
    }

    /** Settings kept in a map that tell their listeners about each change. */
    static class MapSettings implements SettingsManager {

        final Map<String, Object> values = new HashMap<>();

        final List<UpdateListener> listeners = new ArrayList<>();

        private String key(int res) {
            return RuntimeEnvironment.getApplication().getString(res);
        }

        private void put(String key, Object value) {
            values.put(key, value);
            for (UpdateListener listener : listeners) {
                listener.onSettingChanged(key);
            }
        }

        @Override
        public void addListener(UpdateListener updateListener) {
            listeners.add(updateListener);
        }

        @Override
        public void setIntegerSetting(int settingRes, int newValue) {
            put(key(settingRes), newValue);
        }

        @Override
        public void setIntegerSetting(String key, int newValue) {
            put(key, newValue);
        }

        @Override
        public void setStringSetting(int settingRes, String newValue) {
            put(key(settingRes), newValue);
        }

        @Override
        public void setStringSetting(String key, String newValue) {
            put(key, newValue);
        }

        @Override
        public void setBooleanSetting(int settingRes, boolean newValue) {
            put(key(settingRes), newValue);
        }

        @Override
        public void setBooleanSetting(String key, boolean newValue) {
            put(key, newValue);
        }

        @Override
        public int getIntegerSetting(int setting, int fallbackValue) {
            return getIntegerSetting(key(setting), fallbackValue);
        }

        @Override
        public int getIntegerSetting(String key, int fallbackValue) {
            Object value = values.get(key);
            return value instanceof Integer ? (Integer) value : fallbackValue;
        }

        @Override
        public String getStringSetting(int setting, String fallBackValue) {
            return getStringSetting(key(setting), fallBackValue);
        }

        @Override
        public String getStringSetting(String key, String fallBackValue) {
            Object value = values.get(key);
            return value instanceof String ? (String) value : fallBackValue;
        }

        @Override
        public boolean getBooleanSetting(int setting, boolean fallBackValue) {
            return getBooleanSetting(key(setting), fallBackValue);
        }

        @Override
        public boolean getBooleanSetting(String key, boolean fallBackValue) {
            Boolean value = getBooleanSetting(key);
            return value != null ? value : fallBackValue;
        }

        @Override
        public Boolean getBooleanSetting(String key) {
            Object value = values.get(key);
            return value instanceof Boolean ? (Boolean) value : null;
        }
    }

    /** Only the opt-out switch of a tracking manager. */
    static class SwitchTrackingManager implements TrackingManager {

        boolean enabled = true;

        @Override
        public void trackIntent(Intent intent) {
        }

        @Override
        public void trackUri(Uri uri) {
        }

        @Override
        public void trackEvent(TrackActionEvent event) {
        }

        @Override
        public void trackPurchase(TrackPurchaseEvent event) {
        }

        @Override
        public void trackView(TrackViewEvent event) {
        }

        @Override
        public void setAttribute(String key, String value) {
        }

        @Override
        public void setFlag(String key, boolean enabled) {
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public List<Tracker> getTrackers() {
            return Collections.emptyList();
        }

        @Override
        public boolean isTrackingEnabled() {
            return enabled;
        }
    }
}
