package com.raltalor.purple.android.app.push;

import android.support.annotation.Keep;

/**
 * Kept from code shrinking because tracker constructors are looked up by reflection with
 * PushManager as a parameter type.
 */
@Keep
public interface PushManager {

    /** the push message type for messages */
    public static final String PUSH_TYPE_MESSAGE = "1";

    /** the push message key for the 'type' field */
    public static final String KEY_TYPE = "type";

    /** the push message key for the 'message' field */
    public static final String KEY_MESSAGE = "msg";

    /**
     * initialize the push manager
     */
    void init();

    /**
     * return the push token
     */
    String getPushToken();

    /**
     * initiate the processing of a push message
     */
    void onMessageReceived(PushMessage message);

    /**
     * register for push callbacks
     */
    void registerPushListener(PushListener listener);

    /**
     * unregister from push callbacks
     */
    void unregisterPushListener(PushListener listener);

    /** listener for push callbacks */
    public interface PushListener {

        /** invoked by push manager to deliver a push message */
        void onMessage(PushMessage message);

        /** invoked by push manager to deliver a push token */
        void onToken(String token);
    }
}
