package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.raltalor.purple.android.app.purple.urlresolver.DelegatingUrlResolver;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final PersistentDataService preferences = new SimplePersistentDataService(application.getResources(),
            application.getSharedPreferences("device_info_test", Context.MODE_PRIVATE));
    private final DelegatingUrlResolver metadata = new DelegatingUrlResolver();

    @Test
    public void theAndroidIdIsTheDeviceIdAndResolvesThroughTheMetadataOnceInitialized() {
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c81d07e4b6a");
        DeviceInfoProvider provider = new DeviceInfoProvider(application, preferences, metadata);
        assertNull(metadata.resolve("device_id"));

        provider.initializeDeviceId().blockingAwait();

        assertEquals("3f2a9c81d07e4b6a", metadata.resolve("device_id"));
    }

    @Test
    public void withoutAUsableAndroidIdARandomIdIsStoredAndKept() {
        // the id that a whole series of devices reports
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        String deviceId = new DeviceInfoProvider(application, preferences, metadata).getDeviceId();

        assertNotEquals("9774d56d682e549c", deviceId);
        assertEquals(deviceId, preferences.restore(AppResources.StringResources.pref_device_id, null));
        assertEquals(deviceId, new DeviceInfoProvider(application, preferences, metadata).getDeviceId());
    }
}
