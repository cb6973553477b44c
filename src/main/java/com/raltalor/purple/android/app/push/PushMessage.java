package com.raltalor.purple.android.app.push;

import java.util.Map;

/**
 * Represents a push message within the app.
 */
public interface PushMessage {

    /**
     * Returns the title of the push message's notification part, or null.
     */
    String getNotificationTitle();

    /**
     * Returns the body text of the push message's notification part, or null.
     */
    String getNotificationBody();

    /**
     * Returns the key/value pairs transmitted as part of the message.
     */
    Map<String, String> getData();

}
