package com.raltalor.purple.android.app.purple.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.urlresolver.DelegatingUrlResolver;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.push.PushMessage;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.backend.KioskBackendServer;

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
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Push: the token is registered with the backend and stored, messages reach the listeners, disabling drops the token. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private KioskBackendServer backend;
    private SimplePersistentDataService preferences;
    private DelegatingUrlResolver metadata;
    private PushRegistrationAPI registrationApi;

    @Before
    public void setUp() throws Exception {
        FirebaseApp.reset();
        application = RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.getRoot()).start();
        preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("push-test", Context.MODE_PRIVATE));
        metadata = new DelegatingUrlResolver();
        registrationApi = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(backend.url())
                .build()
                .create(PushRegistrationAPI.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private AppConfig appConfig(final boolean pushEnabled) {
        PurpleSettingsManager settings = new PurpleSettingsManager(application, new SimplePersistentDataService(
                application.getResources(), application.getSharedPreferences("app_settings", Context.MODE_PRIVATE)));
        return new AppConfig(application, settings, metadata) {
            @Override
            public boolean isPushEnabled() {
                return pushEnabled;
            }
        };
    }

    private FcmPushManager manager(boolean pushEnabled) {
        return new FcmPushManager(new DefaultFirebaseService(application), appConfig(pushEnabled), registrationApi,
                preferences, metadata);
    }

    private String awaitRegistration() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (preferences.restore("registration_id", (String) null) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return preferences.restore("registration_id", (String) null);
    }

    private static final class RecordingListener implements PushManager.PushListener {
        final List<PushMessage> messages = new ArrayList<>();
        final List<String> tokens = new ArrayList<>();

        @Override
        public void onMessage(PushMessage message) {
            messages.add(message);
        }

        @Override
        public void onToken(String token) {
            tokens.add(token);
        }
    }

    @Test
    public void theTokenIsRegisteredWithTheBackendStoredAndKnownAsMetadata() throws Exception {
        FcmPushManager manager = manager(true);
        RecordingListener listener = new RecordingListener();
        manager.registerPushListener(listener);

        manager.init();
        String token = awaitRegistration();
        long end = System.currentTimeMillis() + 5000;
        while (listener.tokens.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(token);
        assertTrue(backend.getRequests().toString(), backend.getRequests().contains(
                "/deviceregistration?token=" + java.net.URLEncoder.encode(token, "UTF-8")));
        assertEquals(token, metadata.resolve("push_registration_token"));
        assertEquals(java.util.Collections.singletonList(token), listener.tokens);
    }

    @Test
    public void aMessageFromTheMessagingServiceReachesTheListenersAndWaitsWhileThereIsNone() {
        FcmPushManager manager = manager(true);
        Bundle data = new Bundle();
        data.putString("from", "1234567890");
        data.putString("type", "1");
        data.putString("msg", "The new issue is out");
        data.putString("google.message_id", "0:1");
        Bundle notification = new Bundle();
        notification.putString("from", "1234567890");
        notification.putString("gcm.notification.title", "Weekend");
        notification.putString("gcm.notification.body", "Read it now");

        manager.onMessageReceived(FcmPushMessage.Companion.from(new RemoteMessage(data)));
        RecordingListener listener = new RecordingListener();
        manager.registerPushListener(listener);
        manager.onMessageReceived(FcmPushMessage.Companion.from(new RemoteMessage(notification)));

        assertEquals(2, listener.messages.size());
        PushMessage dataMessage = listener.messages.get(0);
        assertEquals("1", dataMessage.getData().get("type"));
        assertEquals("The new issue is out", dataMessage.getData().get("msg"));
        assertFalse(dataMessage.getData().containsKey("google.message_id"));
        assertNull(dataMessage.getNotificationBody());
        assertEquals("Weekend", listener.messages.get(1).getNotificationTitle());
        assertEquals("Read it now", listener.messages.get(1).getNotificationBody());
    }

    @Test
    public void withPushDisabledMessagesAreDroppedAndAStoredTokenIsDeleted() throws Exception {
        FcmPushManager enabled = manager(true);
        enabled.init();
        String token = awaitRegistration();
        assertNotNull(token);

        FcmPushManager disabled = manager(false);
        RecordingListener listener = new RecordingListener();
        disabled.registerPushListener(listener);
        disabled.onMessageReceived(FcmPushMessage.Companion.from(new RemoteMessage(new Bundle())));
        assertTrue(listener.messages.isEmpty());

        // the messaging service reports the app as initialized; the registration is brought in line with the setting
        disabled.setInitialized(true);
        disabled.updateRegistration();
        long end = System.currentTimeMillis() + 10000;
        while (preferences.restore("registration_id", (String) null) != null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNull(preferences.restore("registration_id", (String) null));
        assertNull(disabled.resolve("push_registration_token"));

        // a new token is handed out after the old instance id was dropped
        String newToken = new DefaultFirebaseService(application).getToken().blockingGet();
        assertFalse(token.equals(newToken));
    }
}
