/*
 * Wraps Firebase setup and instance-id access behind FirebaseService. initializeApp creates the
 * default Firebase app only when the application has none yet. getToken turns the asynchronous
 * instance-id Task into an RxJava Single. deleteInstanceId deletes the instance id synchronously.
 * Both of those go through one lazily created FirebaseInstanceId.
 */
package com.raltalor.purple.android.app.purple.push;

import android.app.Application;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class DefaultFirebaseService implements FirebaseService {

    private final Application application;

    /**
     * FirebaseInstanceId.getInstance() is not called until getFirebaseInstanceId first reads the
     * value; later reads return the same instance.
     */
    private final Lazy<FirebaseInstanceId> firebaseInstanceId = LazyKt.lazy(InstanceIdFactory.instance);

    public DefaultFirebaseService(Application application) {
        this.application = application;
    }

    @Override
    public void initializeApp() {
        // Skips initialization when an app is already registered, so repeated calls to
        // initializeApp do nothing.
        if (FirebaseApp.getApps(application).isEmpty()) {
            FirebaseApp.initializeApp(application);
        }
    }

    @Override
    public Single<String> getToken() {
        // The request runs each time the Single is subscribed to, so every subscriber triggers its
        // own getInstanceId call.
        return Single.create((SingleOnSubscribe<String>) (emitter) -> {
            FirebaseInstanceId firebaseInstanceId = getFirebaseInstanceId();
            Task<InstanceIdResult> instanceIdTask = firebaseInstanceId.getInstanceId();
            instanceIdTask.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (task.isSuccessful()) {
                        InstanceIdResult result = task.getResult();
                        String token = result != null ? result.getToken() : null;
                        // A missing result or token becomes an empty string rather than null,
                        // because an RxJava 2 Single cannot emit null.
                        emitter.onSuccess(token != null ? token : "");
                    } else {
                        Exception e = task.getException();
                        // tryOnError drops the error when the subscriber has already disposed. A
                        // failed task with no exception still errors, using a generic one.
                        emitter.tryOnError(e != null ? e : new Exception("Unknown error"));
                    }
                }
            });
        });
    }

    @Override
    public void deleteInstanceId() throws IOException {
        // This is a blocking call that can throw IOException; FcmPushManager invokes it on the io
        // scheduler.
        getFirebaseInstanceId().deleteInstanceId();
    }

    private FirebaseInstanceId getFirebaseInstanceId() {
        return firebaseInstanceId.getValue();
    }

    /**
     * Supplies the lazy value; one shared stateless instance serves every DefaultFirebaseService.
     */
    private static final class InstanceIdFactory implements Function0<FirebaseInstanceId> {
        static final InstanceIdFactory instance = new InstanceIdFactory();

        private InstanceIdFactory() {
        }

        @Override
        public FirebaseInstanceId invoke() {
            return FirebaseInstanceId.getInstance();
        }
    }
}
