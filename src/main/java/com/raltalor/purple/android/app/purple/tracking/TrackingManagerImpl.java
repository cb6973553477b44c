/*
 * Fans tracking calls out to a set of Tracker implementations that are created by reflection from
 * a string-array resource. Tracking only starts once a TrackingConfig has been loaded off the main
 * thread by merging a bundled raw JSON resource with an optional user JSON file from FontManager.
 * Until configLoaded turns true, events, attributes and flags wait in three deques. onConfigLoaded
 * then drains them through the same public methods. After that, every call checks the user's
 * opt-out preference and sends to each tracker whose merged provider config enables that key. The
 * config is reloaded whenever FontManager reports changed files.
 */
package com.raltalor.purple.android.app.purple.tracking;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.EventConfig;
import com.raltalor.purple.android.app.tracking.ProviderConfig;
import com.raltalor.purple.android.app.tracking.Tracker;
import com.raltalor.purple.android.app.tracking.TrackingConfig;
import com.raltalor.purple.android.app.tracking.TrackingEvent;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingManagerImpl implements FontManager.FontListener, TrackingManager {
    static final Logger log = LoggerFactory.getLogger(TrackingManagerImpl.class);
    private static final Gson gson = new Gson();

    private final Application application;

    private final FontManager fileManager;

    private final SettingsManager preferences;

    private final AppConfig2 appConfig;

    private final PushManager pushManager;

    private final ActionUrlManager actionUrlManager;

    private final ErrorReporter errorReporter;

    /**
     * FIFO buffer for action, view and purchase events that arrive before the config is loaded.
     * flushPendingEvents polls from the head, so events replay in arrival order.
     */
    private final Deque<TrackingEvent> pendingEvents;

    /**
     * Buffered attribute key/value pairs, kept apart from events and replayed after all events.
     */
    private final Deque<Pair<String, String>> pendingPropertyStrings;

    private final Deque<Pair<String, Boolean>> pendingPropertyFlags;

    /**
     * Starts empty and is replaced as a whole each time a load succeeds, never edited in place.
     */
    private TrackingConfig config = new TrackingConfig();

    // the list of all available services, loaded on construction
    private List<Tracker> services;

    // becomes true as soon as initial config is loaded
    private boolean configLoaded;

    public TrackingManagerImpl(final Application application,
                               final FontManager fontManager,
                               final SettingsManager settingsManager,
                               final AppConfig2 appConfig,
                               final ActionUrlManager actionUrlManager,
                               final PushManager pushManager,
                               final ErrorReporter errorReporter) {
        this.application = application;
        this.fileManager = fontManager;
        this.preferences = settingsManager;
        this.appConfig = appConfig;
        this.actionUrlManager = actionUrlManager;
        this.pushManager = pushManager;
        this.errorReporter = errorReporter;
        // LinkedBlockingDeque is thread-safe, so adding and polling need no extra locking.
        this.pendingEvents = new LinkedBlockingDeque<>();
        this.pendingPropertyStrings = new LinkedBlockingDeque<>();
        this.pendingPropertyFlags = new LinkedBlockingDeque<>();
        // The order matters. The preference default is written first, and services must exist
        // before loadConfig, because onConfigLoaded iterates services when it flushes.
        initDefaultPreference();
        loadServices();
        this.fileManager.registerListener(this);
        loadConfig();
    }

    private void initDefaultPreference() {
        final String keyPref = application.getString(AppResources.StringResources.pref_tracking_enabled);
        // Only a never-set value is initialised, so a user's explicit false survives restarts.
        if (this.preferences.getBooleanSetting(keyPref) == null) {
            this.preferences.setBooleanSetting(keyPref, true);
        }
    }

    @Override
    public void trackEvent(final TrackActionEvent event) {
        // The opt-out check comes before buffering, so calls made while tracking is disabled are
        // dropped rather than queued.
        if (!isTrackingEnabled()) {
            return;
        }
        if (!configLoaded) {
            // if the tracking config has not yet been loaded, temporarily collect the event
            pendingEvents.add(event);
            return;
        }
        // otherwise, track the event using all available services, if it has not been disabled by the config
        for (Tracker service : services) {
            final ProviderConfig serviceConfig = getServiceConfig(service.getName());
            // The per-event entry is looked up by event key in the merged provider config.
            // EventConfig.merge receives the map entry, which may be absent.
            final EventConfig eventConfig = EventConfig.merge(serviceConfig.getEvents().get(event.getKey()));
            final Boolean enabled = eventConfig.getEnabled();
            // An explicit true sends the event and an explicit false blocks it. With null, the
            // provider default decides: for example, enabled null with eventsEnabledByDefault true
            // means the event is sent.
            if (Boolean.TRUE.equals(enabled) || enabled == null && serviceConfig.isEventsEnabledByDefault()) {
                service.trackEvent(event, eventConfig);
            }
        }
    }

    @Override
    public void trackView(final TrackViewEvent event) {
        if (!isTrackingEnabled()) {
            return;
        }
        if (!configLoaded) {
            // if the tracking config has not yet been loaded, temporarily collect the view
            pendingEvents.add(event);
            return;
        }
        // otherwise, track the view using all available services, if it has not been disabled by the config
        for (Tracker service : services) {
            final ProviderConfig serviceConfig = getServiceConfig(service.getName());
            // Same rule as trackEvent, using the views map and isViewsEnabledByDefault.
            final EventConfig eventConfig = EventConfig.merge(serviceConfig.getViews().get(event.getKey()));
            final Boolean enabled = eventConfig.getEnabled();
            if (Boolean.TRUE.equals(enabled) || enabled == null && serviceConfig.isViewsEnabledByDefault()) {
                service.trackView(event, eventConfig);
            }
        }
    }

    @Override
    public void trackPurchase(final TrackPurchaseEvent event) {
        if (!isTrackingEnabled()) {
            return;
        }
        if (!configLoaded) {
            // if the tracking config has not yet been loaded, temporarily collect the purchase
            pendingEvents.add(event);
            return;
        }
        for (Tracker service : services) {
            final ProviderConfig serviceConfig = getServiceConfig(service.getName());
            // Same rule again, using the purchases map and isPurchasesEnabledByDefault.
            final EventConfig eventConfig = EventConfig.merge(serviceConfig.getPurchases().get(event.getKey()));
            final Boolean enabled = eventConfig.getEnabled();
            if (Boolean.TRUE.equals(enabled) || enabled == null && serviceConfig.isPurchasesEnabledByDefault()) {
                service.trackPurchase(event, eventConfig);
            }
        }
    }

    @Override
    public void setAttribute(final String key, final String value) {
        if (!isTrackingEnabled()) {
            return;
        }
        if (!configLoaded) {
            // if tracking config has not yet been loaded, temporarily collect
            this.pendingPropertyStrings.add(new Pair<>(key, value));
            return;
        }
        for (Tracker service : services) {
            final ProviderConfig serviceConfig = getServiceConfig(service.getName());
            // Attributes and flags share one map and one default switch, getAttributes and
            // isAttributesEnabledByDefault.
            final EventConfig eventConfig = EventConfig.merge(serviceConfig.getAttributes().get(key));
            final Boolean enabled = eventConfig.getEnabled();
            if (Boolean.TRUE.equals(enabled) || enabled == null && serviceConfig.isAttributesEnabledByDefault()) {
                // The config's "name" template is passed as the tracker-side name next to the
                // original key, and it may be null when no template is configured.
                service.setAttribute(key, eventConfig.getTemplates().get("name"), value);
            }
        }
    }

    @Override
    public void setFlag(final String key, final boolean value) {
        if (!isTrackingEnabled()) {
            return;
        }
        if (!configLoaded) {
            // if tracking config has not yet been loaded, temporarily collect
            pendingPropertyFlags.add(new Pair<>(key, value));
            return;
        }
        for (Tracker service : services) {
            final ProviderConfig serviceConfig = getServiceConfig(service.getName());
            final EventConfig eventConfig = EventConfig.merge(serviceConfig.getAttributes().get(key));
            final Boolean enabled = eventConfig.getEnabled();
            if (Boolean.TRUE.equals(enabled) || enabled == null && serviceConfig.isAttributesEnabledByDefault()) {
                service.setFlag(key, eventConfig.getTemplates().get("name"), value);
            }
        }
    }

    @Override
    public void trackUri(final Uri uri) {
        // Unlike the event methods, this forwards immediately, with no opt-out check and no
        // buffering before the config loads.
        for (Tracker service : services) {
            service.trackUri(uri);
        }
    }

    @Override
    public void trackIntent(final Intent intent) {
        for (Tracker service : services) {
            service.trackIntent(intent);
        }
    }

    @Override
    public boolean isReady() {
        // Depends only on at least one tracker having been built, not on whether the config has
        // loaded.
        return !services.isEmpty();
    }

    @Override
    public List<Tracker> getTrackers() {
        // Read-only view backed by the services list.
        return Collections.unmodifiableList(services);
    }

    @Override
    public boolean isTrackingEnabled() {
        // Falls back to true when unset, which matches the default stored by
        // initDefaultPreference.
        return preferences.getBooleanSetting(application.getString(AppResources.StringResources.pref_tracking_enabled), true);
    }

    @Override
    public void onFinished(final boolean fontsChanged) {
        // configLoaded stays true during a reload, so calls keep using the previous config until
        // the new one replaces it.
        if (fontsChanged) {
            // app resources have changed, reload tracking config
            log.warn("App resources changed, reloading tracking config");
            loadConfig();
        }
    }

    @Override
    public void onError2(Exception exception) {
        // nothing to do here
    }

    private void loadServices() {
        final String[] serviceClasses = application.getResources().getStringArray(AppResources.ArrayResources.app_tracking_services);
        // The HashSet collapses trackers that are equal by Tracker.equals. Because the list is
        // copied from it, dispatch order follows set iteration and not the resource order.
        final Set<Tracker> services = new HashSet<>(serviceClasses.length);
        final ClassLoader classLoader = application.getClassLoader();
        for (String serviceClass : serviceClasses) {
            try {
                // Each class must be a Tracker with a public constructor taking exactly these six
                // parameter types in this order. This manager is passed in before its config has
                // loaded.
                final Tracker service = classLoader.loadClass(serviceClass)
                        .asSubclass(Tracker.class)
                        .getConstructor(Application.class, SettingsManager.class, AppConfig2.class, ActionUrlManager.class, TrackingManager.class, PushManager.class)
                        .newInstance(application, preferences, appConfig, actionUrlManager, this, pushManager);
                // If init throws, the catch below skips the tracker, so it is never added.
                service.init();
                final String name = service.getClass().getSimpleName();
                final String version = service.getVersion();
                log.warn("Initialized tracking service: {} with versions: {}", name, version);
                services.add(service);
            } catch (Exception e) {
                log.warn("Failed to load tracking service {}: {}", serviceClass, e.getMessage());
            }
        }
        this.services = new ArrayList<>(services);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void loadConfig() {
        // zip pairs the single value of each callable and merges them as default first, user
        // second.
        Observable.zip(
                Observable.fromCallable(this::loadDefaultConfig),
                Observable.fromCallable(this::loadUserConfig),
                TrackingManagerImpl::mergeConfigs
        )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .singleOrError().subscribe(new DisposableSingleObserver<TrackingConfig>() {
            @Override
            public void onSuccess(TrackingConfig config) {
                onConfigLoaded(config);
            }

            @Override
            public void onError(Throwable error) {
                // On failure onConfigLoaded is not called, so configLoaded stays unchanged and, on
                // a first load, calls keep queueing.
                log.error("Error while loading tracking config: {}", error, error);
            }
        });
    }

    private TrackingConfig loadDefaultConfig() throws Exception {
        try {
            try (InputStream stream = application.getResources().openRawResource(AppResources.ConfigIds.tracking_config_default)) {
                final InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                final Type trackingConfigType = new TrackingConfig.TrackingConfigTypeToken().getType();
                // Gson parses the JSON as a map from provider name to ProviderConfig, and
                // TrackingConfig.fromMap builds the config from it.
                return TrackingConfig.fromMap(gson.<Map<String, ProviderConfig>>fromJson(reader, trackingConfigType));
            }
        } catch (com.google.gson.JsonParseException e) {
            log.warn("Invalid default tracking config found: {}", e.getMessage(), e);
            // Wrapping the parse error makes the callable fail, which fails the zip and reaches
            // onError.
            throw new RuntimeException(e);
        }
    }

    private TrackingConfig loadUserConfig() throws Exception {
        // The user config is an optional file obtained from FontManager under this fixed name.
        final File configFile = this.fileManager.getFontFile("tracking_config.json");
        if (configFile == null || !configFile.isFile()) {
            // no user config found
            return new TrackingConfig();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(configFile), "UTF-8")) {
            final Type trackingConfigType = new TrackingConfig.TrackingConfigTypeToken().getType();
            return TrackingConfig.fromMap(gson.<Map<String, ProviderConfig>>fromJson(reader, trackingConfigType));
        } catch (Exception e) {
            log.warn("Invalid tracking config found: {}", e.getMessage(), e);
            this.errorReporter.report(new ErrorReporter.Error("tracking_config.json", e));
            return new TrackingConfig();
        }
    }

    private static TrackingConfig mergeConfigs(final TrackingConfig defaultConfig, final TrackingConfig updatedConfig) throws Exception {
        return TrackingConfig.merge(defaultConfig, updatedConfig);
    }

    private void onConfigLoaded(final TrackingConfig result) {
        // config and the flag must be set before flushing. Otherwise each replayed call would be
        // re-added to the deque being drained, and the loop would never end.
        config = result;
        configLoaded = true;
        flushPendingEvents();
    }

    private ProviderConfig getServiceConfig(final String service) {
        // Each tracker's settings combine the "default" provider entry with the entry under its
        // getName(). Either map lookup may return null.
        return ProviderConfig.merge(config.getProviderConfigs().get("default"), config.getProviderConfigs().get(service));
    }

    private void flushPendingEvents() {
        // Drains events first, then attributes, then flags, so the order between these three kinds
        // is not kept. Each replay re-checks isTrackingEnabled.
        while (!pendingEvents.isEmpty()) {
            // resend all collected events
            final TrackingEvent event = pendingEvents.poll();
            if (event instanceof TrackActionEvent) {
                trackEvent((TrackActionEvent) event);
            } else if (event instanceof TrackViewEvent) {
                trackView((TrackViewEvent) event);
            } else if (event instanceof TrackPurchaseEvent) {
                trackPurchase((TrackPurchaseEvent) event);
            } else {
                // Unrecognised event types are logged and dropped.
                log.warn("Unknown event type: {}", event);
            }
        }
        while (!pendingPropertyStrings.isEmpty()) {
            final Pair<String, String> property = pendingPropertyStrings.poll();
            setAttribute(property.first, property.second);
        }
        while (!pendingPropertyFlags.isEmpty()) {
            final Pair<String, Boolean> property = pendingPropertyFlags.poll();
            setFlag(property.first, property.second);
        }
    }
}
