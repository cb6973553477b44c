package com.raltalor.purple.android.app.purple.push;

import java.io.IOException;

import io.reactivex.Single;

/** The Firebase client as the push manager uses it: start it, get this installation's messaging token, drop it. */
public interface FirebaseService {

    /** Initializes the default Firebase app once. */
    void initializeApp();

    /** This installation's messaging token (a new one after {@link #deleteInstanceId()}). */
    Single<String> getToken();

    /** Drops the instance id and with it the token, so no more messages are delivered to it. */
    void deleteInstanceId() throws IOException;
}
