package com.raltalor.purple.android.app.purple.status;

import android.app.Application;
import android.support.v4.os.ConfigurationCompat;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Checks the app's status against the backend (may this version start, is it forbidden, must it be updated) and
 * keeps the last result for those who observe it. Without a network connection the status is
 * {@link AppGuardResponseCode#OFFLINE}; when the backend can't be read it is {@link AppGuardResponseCode#UNKNOWN}.
 * A status {@code OK} that follows a change of the device's locale is reported once as
 * {@link AppGuardResponseCode#LOCALE_CHANGED}, so that the locale's resources are loaded.
 */
public class AppStatusManager {

    private static final Logger LOG = LoggerFactory.getLogger(AppStatusManager.class);

    static final String PREF_STATUS_LOCALE = "APP_STATUS_LOCALE";

    private final Application application;
    private final AppConfig config;
    private final ConnectivityMonitor connectivity;
    private final PersistentDataService storage;
    private final AppStatusAPI api;
    private final BehaviorSubject<AppStatusResponse> status = BehaviorSubject.create();

    public AppStatusManager(Application application, AppConfig config, ConnectivityMonitor connectivity,
            PersistentDataService storage, AppStatusAPI api) {
        this.application = application;
        this.config = config;
        this.connectivity = connectivity;
        this.storage = storage;
        this.api = api;
    }

    /**
     * Asks the backend for the status when subscribed to; the result also goes to {@link #observe()}.
     */
    public Observable<AppStatusResponse> checkStatus() {
        return Observable.fromCallable(this::requestStatus).doOnNext(status::onNext);
    }

    /**
     * @return the result of the last check, then those of the following ones
     */
    public Observable<AppStatusResponse> observe() {
        return status.hide();
    }

    private AppStatusResponse requestStatus() {
        if (!connectivity.isConnected()) {
            LOG.debug("app {}: no connection, status offline", config.getApiKey());
            return AppStatusResponse.offline();
        }
        final Response<AppStatusResponse> response;
        try {
            response = api.getAppStatus().execute();
        } catch (IOException | RuntimeException e) {
            LOG.warn("app status request failed: {}", e.getMessage(), e);
            return AppStatusResponse.unknown(-1);
        }
        final AppStatusResponse body = response.body();
        if (!response.isSuccessful() || body == null) {
            LOG.warn("app status request answered {}", response.code());
            return AppStatusResponse.unknown(response.code());
        }
        if (body.getResponseCode() == AppGuardResponseCode.OK && localeChanged()) {
            return new AppStatusResponse(AppGuardResponseCode.LOCALE_CHANGED, body.getMessage(), body.getConfig());
        }
        return body;
    }

    /**
     * Remembers the current locale and tells whether it differs from the one of the last successful check.
     */
    private boolean localeChanged() {
        final String locale = ConfigurationCompat.getLocales(application.getResources().getConfiguration()).get(0).toString();
        final String lastLocale = storage.restore(PREF_STATUS_LOCALE, (String) null);
        storage.store(PREF_STATUS_LOCALE, locale);
        return lastLocale != null && !lastLocale.equals(locale);
    }
}
