package com.raltalor.purple.android.app.purple.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.purple.ActivityComponent;

/**
 * The app's entry for Firebase Cloud Messaging: hands each delivered message and each new instance token to the
 * {@link FcmPushManager}, which passes the message to its listeners (the push notifications) and registers the token
 * with the backend. Injected by the application's component (the application is an {@link ActivityComponent}).
 */
public class FcmIntentService extends FirebaseMessagingService {

    FcmPushManager pushManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ActivityComponent) getApplication()).getApplicationComponent().inject(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        pushManager.onMessageReceived(FcmPushMessage.Companion.from(message));
    }

    @Override
    public void onNewToken(String token) {
        pushManager.onTokenRefreshed(token);
    }
}
