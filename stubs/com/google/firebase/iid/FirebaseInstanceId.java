/*
 * Stand-in for the Firebase instance id (firebase-iid): the real client registers the app instance with Google's
 * servers and gets a messaging token back. This one makes the instance id and the token on the device (random, kept
 * in the app's preferences like the real client keeps its id) and never goes on the network. deleteInstanceId()
 * forgets both, so the next getInstanceId() hands out a new token, as the real client does.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.security.SecureRandom;

public final class FirebaseInstanceId {

    private static final String PREFS = "com.google.android.gms.appid";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SharedPreferences preferences;
    private final SecureRandom random = new SecureRandom();

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        String id = preferences.getString(KEY_ID, null);
        String token = preferences.getString(KEY_TOKEN, null);
        if (id == null || token == null) {
            id = randomString(11);
            token = id + ":APA91b" + randomString(134);
            preferences.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).apply();
        }
        final String resultId = id;
        final String resultToken = token;
        return Task.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return resultId;
            }

            @Override
            public String getToken() {
                return resultToken;
            }
        });
    }

    public synchronized void deleteInstanceId() throws IOException {
        preferences.edit().remove(KEY_ID).remove(KEY_TOKEN).apply();
    }

    public static synchronized void reset() {
        instance = null;
    }

    private String randomString(int length) {
        final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return builder.toString();
    }
}
