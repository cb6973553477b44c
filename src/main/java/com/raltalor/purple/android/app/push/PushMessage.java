package com.raltalor.purple.android.app.push;

import java.util.Map;

/**
 * Represents a push message within the app.
 */
public interface PushMessage {

    /**
     * Returns the type of the push message.
     */
    String getType();

    /**
     * Returns the body text of the push message.
     */
    String getBody();

    /**
     * Returns the key/value pairs transmitted as part of the message.
     */
    Map<String, String> getData();

}
