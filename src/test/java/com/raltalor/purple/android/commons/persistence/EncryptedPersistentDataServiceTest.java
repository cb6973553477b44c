package com.raltalor.purple.android.commons.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPersistentDataServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences plain = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    private final SimplePersistentDataService plainService = new SimplePersistentDataService(context.getResources(), plain);

    @Test
    public void valuesAreStoredEncryptedAndReadBackWithTheSameKey() {
        EncryptedPersistentDataService service = new EncryptedPersistentDataService(context, plainService);
        service.init("device-secret");
        service.store("token", "abc123");
        service.store("subscriber", true);
        service.store("expiry", 1700000000000L);
        service.store("count", 3);

        String salt = plainService.restore("salt", (String) null);
        assertNotNull("a random salt is created and kept", salt);
        SharedPreferences raw = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        assertFalse(raw.getAll().isEmpty());
        for (Object stored : raw.getAll().values()) {
            assertFalse(String.valueOf(stored).contains("abc123"));
        }
        assertFalse(raw.contains("token"));

        EncryptedPersistentDataService reopened = new EncryptedPersistentDataService(context, plainService);
        reopened.init("device-secret");
        assertEquals(salt, plainService.restore("salt", (String) null));
        assertEquals("abc123", reopened.restore("token", "none"));
        assertTrue(reopened.restore("subscriber", false));
        assertEquals(1700000000000L, reopened.restore("expiry", 0L));
        assertEquals(3, reopened.restore("count", 0));

        reopened.remove("token");
        assertEquals("none", reopened.restore("token", "none"));
    }

    @Test
    public void anotherKeyReadsNothing() {
        EncryptedPersistentDataService service = new EncryptedPersistentDataService(context, plainService);
        service.init("right");
        service.store("token", "abc123");

        EncryptedPersistentDataService wrong = new EncryptedPersistentDataService(context, plainService);
        wrong.init("wrong");
        assertEquals("fallback", wrong.restore("token", "fallback"));
        assertNull(wrong.restore("token", (String) null));
    }
}
