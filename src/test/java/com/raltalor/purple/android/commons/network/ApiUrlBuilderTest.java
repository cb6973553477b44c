package com.raltalor.purple.android.commons.network;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.config.ReleaseMode;

import io.reactivex.Completable;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Backend urls carry the app's and the device's description as query parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiUrlBuilderTest {

    @Test
    @Config(qualifiers = "sw600dp")
    public void aBackendUrlGetsTheAppAndDeviceParameters() {
        ApiUrlBuilder builder = new ApiUrlBuilder(RuntimeEnvironment.getApplication(), "app-42", "android",
                ReleaseMode.RELEASE, "3.17.0", new FixedDevice("device-7"));

        Uri uri = builder.buildUriBuilder("http://127.0.0.1:8080/api/kiosk.xml?tags=news").build();

        assertEquals("/api/kiosk.xml", uri.getPath());
        assertEquals("news", uri.getQueryParameter("tags"));
        assertEquals("app-42", uri.getQueryParameter("appId"));
        assertEquals("android", uri.getQueryParameter("platform"));
        assertEquals("device-7", uri.getQueryParameter("deviceId"));
        assertEquals("3.17.0", uri.getQueryParameter("version"));
        assertEquals("false", uri.getQueryParameter("preview"));
        assertEquals("600", uri.getQueryParameter("smallestScreenWidthDp"));
    }

    @Test
    public void aTestBuildAsksForPreviewContent() {
        ApiUrlBuilder builder = new ApiUrlBuilder(RuntimeEnvironment.getApplication(), "app-42", "android",
                ReleaseMode.TEST, "3.17.0", new FixedDevice("device-7"));

        assertEquals("true", builder.getParameters().get("preview"));
    }

    private static final class FixedDevice implements AppContext {

        private final String deviceId;

        FixedDevice(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public Completable initializeDeviceId() {
            return Completable.complete();
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public String getDeviceInfo(String key) {
            return getDeviceInfoMap().get(key);
        }

        @Override
        public Map<String, String> getDeviceInfoMap() {
            return Collections.singletonMap("device_id", deviceId);
        }
    }
}
