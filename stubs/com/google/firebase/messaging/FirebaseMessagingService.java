/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging; the served client fetches
 * its token from Google's servers): the service that the messaging client starts with each delivered message
 * (action com.google.android.c2dm.intent.RECEIVE, the message in the extras) or a new token (action
 * com.google.firebase.messaging.NEW_TOKEN, extra "token"), and that hands them to onMessageReceived / onNewToken
 * as the real one does. No Google server is reached: a test starts the service with such an intent.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
