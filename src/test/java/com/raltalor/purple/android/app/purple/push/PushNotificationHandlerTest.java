package com.raltalor.purple.android.app.purple.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Push messages as the messaging service delivers them: a data message ({@code type=1}, {@code msg}) or a notification
 * message shows on the push channel, and a tap on it opens the app at its splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationHandlerTest {

    private Application application;
    private NotificationManager notifications;
    private PushNotificationHandler handler;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new PushNotificationHandler(application);
    }

    private static RemoteMessage message(String... extras) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private Notification onlyNotification() {
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void aDataMessageShowsOnThePushChannelAndATapOpensTheApp() {
        handler.onMessage(FcmPushMessage.Companion.from(message("type", "1", "msg", "The new issue is out")));

        assertNotNull(notifications.getNotificationChannel(application.getString(R.string.app_push_notification_channel)));
        Notification notification = onlyNotification();
        assertEquals(application.getString(R.string.app_push_notification_channel), notification.getChannelId());
        assertEquals("The new issue is out", shadowOf(notification).getContentText().toString());
        assertEquals(application.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());

        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isActivityIntent());
        Intent opened = tap.getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aNotificationMessageShowsItsTitleAndBody() {
        handler.onMessage(FcmPushMessage.Companion.from(message(
                "gcm.notification.title", "Breaking", "gcm.notification.body", "Read it now")));

        Notification notification = onlyNotification();
        assertEquals("Breaking", shadowOf(notification).getContentTitle().toString());
        assertEquals("Read it now", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void aDataMessageOfAnotherTypeOrWithoutTextShowsNothing() {
        handler.onMessage(FcmPushMessage.Companion.from(message("type", "2", "msg", "silent")));
        handler.onMessage(FcmPushMessage.Companion.from(message("type", "1", "msg", "")));

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
