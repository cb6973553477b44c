package com.raltalor.purple.android.commons.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltalor.purple.android.app.Resources2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimplePersistentDataServiceTest {

    @Test
    public void resourceKeysResolveThroughThePinnedIdsToTheirPreferenceNames() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        SimplePersistentDataService service = new SimplePersistentDataService(context.getResources(), preferences);

        service.store(Resources2.StringResources.pref_tracking_enabled, false);
        service.store(Resources2.StringResources.pref_kiosk_issue_cleanup_max_issue_count, "5");

        assertFalse(preferences.getBoolean("pref_tracking_enabled", true));
        assertEquals("5", service.restore("pref_kiosk_issue_cleanup_max_issue_count", (String) null));

        service.remove(Resources2.StringResources.pref_tracking_enabled);
        assertEquals(true, service.restore("pref_tracking_enabled", true));
    }
}
