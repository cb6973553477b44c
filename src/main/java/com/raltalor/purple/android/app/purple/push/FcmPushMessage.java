/*
 * Adapts a Firebase RemoteMessage to the app's PushMessage by copying the sender, the data map,
 * and the notification title and body. Companion.from is the only way to build one. Title and body
 * are null when the message has no notification payload.
 */
package com.raltalor.purple.android.app.purple.push;

import java.util.Collections;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.push.PushMessage;

public final class FcmPushMessage implements PushMessage {

    public static final Companion Companion = new Companion();

    private final String from;

    private final Map<String, String> data;

    private final String title;

    private final String body;

    private FcmPushMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = data;
        this.title = title;
        this.body = body;
    }

    @Override
    public Map<String, String> getData() {
        // Returns a read-only view over the map taken from the RemoteMessage, so callers cannot
        // change it through this object.
        return Collections.unmodifiableMap(data);
    }

    @Override
    public String getNotificationTitle() {
        return title;
    }

    @Override
    public String getNotificationBody() {
        return body;
    }

    @Override
    public String toString() {
        // Prints only the sender and data; title and body are left out.
        return String.format("FcmPushMessage{from='%s', data=%s}", from, data);
    }

    public static final class Companion {

        private Companion() {
        }

        public final PushMessage from(RemoteMessage remoteMessage) {
            String from = remoteMessage.getFrom();
            Map<String, String> data = remoteMessage.getData();
            RemoteMessage.Notification titleNotification = remoteMessage.getNotification();
            // The notification is read twice, once for the title and once for the body; each read
            // falls back to null independently.
            String title = titleNotification != null ? titleNotification.getTitle() : null;
            RemoteMessage.Notification bodyNotification = remoteMessage.getNotification();
            String body = (bodyNotification != null) ? bodyNotification.getBody() : null;
            return new FcmPushMessage(from, data, title, body);
        }
    }
}
