/*
 * Connects Firebase messaging to the app's push listeners and to backend device registration. When
 * AppConfig enables push, init registers this object as a config listener and initializes
 * Firebase. Success marks the manager initialized and runs updateRegistration. That method either
 * fetches a token, posts it to the registration API, stores it under "registration_id" and
 * notifies listeners, or, when push is disabled but an id is stored, deletes the Firebase instance
 * id and then the stored id. Incoming messages go to the registered listeners, or are buffered
 * until the first listener arrives.
 */
package com.raltalor.purple.android.app.purple.push;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.push.PushMessage;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class FcmPushManager implements MetadataManager.ConfigListener, PushManager {

    private static final Logger logger = LoggerFactory.getLogger(FcmPushManager.class);

    /**
     * A set, so registering the same listener twice adds it once.
     */
    private final Set<PushListener> pushListeners = new HashSet<>();

    /**
     * Holds messages that arrived while no listener was registered; registerPushListener replays
     * and clears them.
     */
    private final List<PushMessage> pendingMessages = new ArrayList<>();

    private final FirebaseService firebaseService;

    private final AppConfig settings;

    private final PushRegistrationAPI registrationApi;

    private final PersistentDataService preferences;

    private final MetadataManager lifecycleRegistry;

    /**
     * Set only by onTokenRefreshed and stays null until then; this is not the stored registration
     * id.
     */
    private String pushToken;

    /**
     * Gates updateRegistration: it stays false until Firebase init succeeds, so a token refresh
     * before that registers nothing.
     */
    private boolean initialized = false;

    public FcmPushManager(
            FirebaseService firebaseService,
            AppConfig settings,
            PushRegistrationAPI registrationApi,
            PersistentDataService preferences,
            MetadataManager lifecycleRegistry) {
        this.firebaseService = firebaseService;
        this.settings = settings;
        this.registrationApi = registrationApi;
        this.preferences = preferences;
        this.lifecycleRegistry = lifecycleRegistry;
    }

    @Override
    @SuppressLint("CheckResult")
    public void init() {
        if (settings.isPushEnabled()) {
            lifecycleRegistry.register(this);
            // initializeApp runs on the main thread; the success handler then runs
            // updateRegistration there too.
            Completable.fromAction(firebaseService::initializeApp)
               .subscribeOn(AndroidSchedulers.mainThread())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(this::onFirebaseInitialized, FcmPushManager::logInitError);
        } else {
            // With push disabled, initialized stays false, so later updateRegistration calls do
            // nothing.
            setInitialized(false);
        }
    }

    private void onFirebaseInitialized() throws Exception {
        setInitialized(true);
        updateRegistration();
    }

    private static void logInitError(Throwable throwable) throws Exception {
        logger.warn("Error during firebase init: {}", throwable.getMessage(), throwable);
    }

    @Override
    public void registerPushListener(PushListener listener) {
        pushListeners.add(listener);
        // The new listener is already in the set, so each replayed message reaches every current
        // listener instead of being queued again. The buffer is cleared only after the loop.
        if (!pendingMessages.isEmpty()) {
            for (PushMessage message : pendingMessages) {
                dispatchMessage(message);
            }
            pendingMessages.clear();
        }
    }

    @Override
    public void unregisterPushListener(PushListener listener) {
        pushListeners.remove(listener);
    }

    @Override
    public void onMessageReceived(PushMessage message) {
        // Messages are dropped entirely, not buffered, while push is disabled.
        if (settings.isPushEnabled()) {
            dispatchMessage(message);
        }
    }

    @Override
    public String getPushToken() {
        return pushToken;
    }

    public Map<String, String> getRegistrationData() {
        // The value is null when nothing is stored; singletonMap accepts a null value.
        return Collections.singletonMap("push_registration_token", restoreRegistrationId());
    }

    @Override
    public String resolve(String key) {
        // Only the key "push_registration_token" resolves, to the stored id; any other key gives
        // null.
        return getRegistrationData().get(key);
    }

    void onTokenRefreshed(String refreshedToken) {
        if (settings.isPushEnabled()) {
            logger.debug("onTokenRefreshed[refreshedToken={}", refreshedToken);
            pushToken = refreshedToken;
            updateRegistration();
        }
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @SuppressLint("CheckResult")
    void updateRegistration() {
        // The cases: not initialized does nothing; enabled registers with the server; disabled
        // with a stored id deletes it; disabled with no stored id does nothing.
        boolean pushEnabled = settings.isPushEnabled();
        if (initialized) {
            if (pushEnabled) {
                registerWithServer();
            } else {
                // TextUtils.isEmpty treats both null and "" as no stored id.
                if (!TextUtils.isEmpty(restoreRegistrationId())) {
                    logger.debug("Push is disabled but registration token is stored, delete token");
                    // The blocking delete runs on the io scheduler. The stored id is removed only
                    // after the delete succeeds, so after a failure it stays and the next call
                    // tries again.
                    Completable.fromAction(firebaseService::deleteInstanceId)
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(this::deleteRegistrationId, FcmPushManager::logDeleteError);
                }
            }
        }
    }

    private static void logDeleteError(Throwable throwable) throws Exception {
        logger.warn("Could not delete instance id: {}", throwable.getMessage(), throwable);
    }

    @SuppressLint("CheckResult")
    private void registerWithServer() {
        // The token comes from Firebase and the HTTP call runs on io. The id is persisted on that
        // thread only after the server accepts it, and listeners are then notified on the main
        // thread. Failures are logged, and nothing is stored.
        firebaseService.getToken()
                       .flatMap(token -> registerDeviceAsync(token))
                       .doOnSuccess(this::storeRegistrationId)
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(this::onRegistrationSuccess, FcmPushManager::logRegistrationError);
    }

    private SingleSource<String> registerDeviceAsync(String token) throws Exception {
        return Single.create((SingleOnSubscribe<String>) emitter -> registerDeviceSync(token, emitter))
                .subscribeOn(Schedulers.io());
    }

    private void registerDeviceSync(String token, SingleEmitter<String> emitter) throws Exception {
        try {
            // A synchronous Retrofit call sends the token as a query parameter with an empty
            // string body. A non-2xx reply, such as 500, errors with "Unexpected status: 500".
            Response<ResponseBody> response = registrationApi.registerDevice(token, "").execute();
            if (response.isSuccessful()) {
                emitter.onSuccess(token);
            } else {
                int code = response.code();
                emitter.onError(new Exception("Unexpected status: " + code));
            }
        } catch (IOException exception) {
            emitter.onError(exception);
        }
    }

    private void onRegistrationSuccess(String registrationId) throws Exception {
        logger.info("success: registration id {}", registrationId);
        notifyTokenListeners(registrationId);
    }

    private static void logRegistrationError(Throwable throwable) throws Exception {
        logger.error("Error could not register token: {}", throwable.getMessage());
    }

    private String restoreRegistrationId() {
        logger.debug("restoreRegistrationId");
        // Returns null when no id was ever stored or it was deleted.
        return preferences.restore("registration_id", null);
    }

    private void storeRegistrationId(String registrationId) {
        logger.debug("storeRegistrationId[registrationId={}]", registrationId);
        preferences.store("registration_id", registrationId);
    }

    private void deleteRegistrationId() {
        logger.debug("deleteRegistrationId");
        preferences.remove("registration_id");
    }

    private void dispatchMessage(PushMessage message) {
        // With no listeners, the message is queued and the loop below runs over an empty set.
        if (pushListeners.isEmpty()) {
            pendingMessages.add(message);
        }
        // Iterating over a copy lets a listener register or unregister during the callback without
        // a ConcurrentModificationException.
        for (PushListener listener : new HashSet<>(pushListeners)) {
            listener.onMessage(message);
        }
    }

    private void notifyTokenListeners(String token) {
        for (PushListener listener : new HashSet<>(pushListeners)) {
            listener.onToken(token);
        }
    }
}
