/*
 * Push listener that turns incoming messages into system notifications. The constructor makes sure
 * the notification channel exists on Android O and later. onMessage picks the text either from the
 * data keys "type" and "msg" or from the notification payload. showNotification builds a
 * notification in that channel that opens SplashActivity when tapped.
 */
package com.raltalor.purple.android.app.purple.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.push.PushMessage;

import java.util.Map;

public class PushNotificationHandler implements PushManager.PushListener {

    private final Application application;

    public PushNotificationHandler(Application application) {
        this.application = application;
        // Notification channels exist only from API 26. An existing channel with this id is left
        // as it is; it is created only when missing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = application.getString(R.string.app_push_notification_channel);
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, application
                        .getString(R.string.notification_channels_push_android), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    @Override
    public void onToken(String token) {
        // Token updates are not handled here.
    }

    @Override
    public void onMessage(PushMessage message) {
        Map<String, String> data = message.getData();

        // The data keys take precedence. A message with both keys but a type other than "1", or an
        // empty msg, shows nothing, even when it also carries a notification body.
        if (data.containsKey("type") && data.containsKey("msg")) {

            String type = data.get("type");
            String msg = data.get("msg");
            // Data-driven notifications are always titled with the app name.
            String title = application.getString(R.string.app_name);

            if ("1".equals(type) && !TextUtils.isEmpty(msg)) {
                showNotification(msg, title);
            }
        } else if (!TextUtils.isEmpty(message.getNotificationBody())) {
            String body = message.getNotificationBody();
            String title = message.getNotificationTitle();
            // A missing or empty notification title falls back to the app name; an empty body
            // shows nothing.
            showNotification(body, TextUtils.isEmpty(title) ? application.getString(R.string.app_name) : title);
        }
    }

    private void showNotification(String msg, String title) {
        String channelId = application.getString(R.string.app_push_notification_channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(application, channelId);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_stat_push_notification);
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(application, R.color.app_push_notification_accent_color_android));
        // setColorized applies the accent color to the whole notification, not only the icon.
        builder.setColorized(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        Intent intent = SplashActivity.newIntent(application);
        // Clears any existing task, so tapping starts the app fresh from the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The id is derived from the message text. The same text replaces the earlier notification
        // and, with FLAG_UPDATE_CURRENT, its PendingIntent, while different text posts a separate
        // notification.
        int notificationId = msg.hashCode();
        builder.setContentIntent(PendingIntent.getActivity(application, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManagerCompat.from(application).notify(notificationId, builder.build());
    }
}
