/*
 * Reads the app's build-time settings from Android resources once, in the constructor, into mostly
 * final fields, and later takes a server-side config through setConfig. setConfig copies that
 * config's string settings into the settings manager and then calls each registered
 * ConfigAppliedListener, so listeners run only after the settings are written. getAppInfo
 * assembles a fresh map of app and device details on every call, and getAppInfoValue and resolve
 * look up single keys in it. When a registry is passed in, the instance registers itself with it
 * as a config listener.
 */
package com.raltalor.purple.android.app.purple.config;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.raltalor.purple.android.app.config.AppConfiguration;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.ui.DeviceStore;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.kiosk.purple.AppType;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to configure app level settings.
 */
public class AppConfig implements AppConfiguration, MetadataManager.ConfigListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppConfig.class);

    /**
     * The application context, used after construction only by the resource helpers below.
     */
    private final Context context;
    /**
     * Receives the string settings copied in applySettings.
     */
    private final PurpleSettingsManager settings;
    /**
     * Null until setConfig is called; getSettings returns it as is, and isLoggingEnabled treats
     * null as false.
     */
    private com.raltalor.purple.android.app.config.AppConfig appConfig;

    private final String appId;
    private final String appName;
    private final AppType appType;
    private final String appVersion;
    private final ReleaseMode releaseMode;
    private final String baseUrl;
    private final String baseBackendUrl;
    private final String platform;
    private final ScreenOrientation orientation;
    private final String[] templatePresenters;
    private final String templatePresenterDefault;
    private final String kioskTemplate;
    private final boolean onboardingEnabled;
    private final String onboardingUrl;
    private final boolean pushEnabled;
    private final boolean firebaseInAppMessagingEnabled;

    private final boolean hockeyEnabled;
    private final String hockeyApiKey;
    private boolean composerConnectEnabled;
    private boolean purplemanagerConnectEnabled;
    private final String purplemanagerSignUpUrl;
    private boolean feedbackEmailEnabled;
    private final boolean shareEnabled;
    private final boolean presenterContentShareEnabled;
    private boolean presenterBookmarksEnabled;
    private boolean bookmarksShareEnabled;
    private final boolean kioskExternalStorageEnabled;
    private final boolean kioskSearchEnabled;

    private final boolean ratingEnabled;
    private final int ratingInitialDays;
    private final int ratingRepeatingDays;
    private final int ratingInitialSessions;
    private final int ratingRepeatingSessions;

    /**
     * Callbacks run by notifyListeners; being a HashSet, it holds each listener once and gives no
     * defined call order.
     */
    private final Set<ConfigAppliedListener> listeners;

    /**
     * Each resource read throws Resources.NotFoundException for a missing id, and getEnumValue
     * throws IllegalArgumentException for an unknown name, so a bad resource makes construction
     * fail. The registry may be null, in which case no listener is registered.
     */
    public AppConfig(Application context, PurpleSettingsManager settings, MetadataManager registry) {
        this.context = context;
        this.settings = settings;

        this.appId = getString(R.string.app_id);
        this.appName = getString(R.string.app_name);
        this.appType = AppType.fromString(context.getString(R.string.app_type));
        this.appVersion = getString(R.string.app_version);

        this.releaseMode = getEnumValue(ReleaseMode.class, R.string.mode);
        this.baseUrl = getString(R.string.base_url);
        this.baseBackendUrl = getString(R.string.base_backend_url);
        this.platform = getString(R.string.platform);
        // Picks the tablet or the phone orientation resource depending on MiscUtils.isTablet for
        // this context.
        int orientationResId = MiscUtils.isTablet(context) ? R.string.app_orientation_tablet : R.string.app_orientation_phone;
        this.orientation = getEnumValue(ScreenOrientation.class, orientationResId);
        this.templatePresenters = getStringArray(R.array.app_template_presenters);
        this.templatePresenterDefault = getString(R.string.app_template_presenter_default);
        this.kioskTemplate = getString(R.string.app_template_kiosk);

        this.onboardingEnabled = getBoolean(R.bool.app_onboarding_enabled);
        this.onboardingUrl = getString(R.string.app_onboarding_url);

        this.pushEnabled = getBoolean(R.bool.app_push_enabled);
        this.firebaseInAppMessagingEnabled = getBoolean(R.bool.app_firebase_in_app_messaging_enabled);

        this.hockeyEnabled = getBoolean(R.bool.reporting_hockey_enabled);
        this.hockeyApiKey = getString(R.string.reporting_hockey_api_key);

        this.composerConnectEnabled = getBoolean(R.bool.composer_connect_enabled);
        this.purplemanagerConnectEnabled = getBoolean(R.bool.purplemanager_connect_enabled);
        this.purplemanagerSignUpUrl = getString(R.string.purplemanager_connect_sign_up_url);
        this.feedbackEmailEnabled = getBoolean(R.bool.feedback_email_enabled);
        this.shareEnabled = getBoolean(R.bool.app_share_enabled);
        this.presenterContentShareEnabled = getBoolean(R.bool.presenter_content_share_enabled);
        this.presenterBookmarksEnabled = getBoolean(R.bool.presenter_bookmarks_enabled);
        this.bookmarksShareEnabled = getBoolean(R.bool.bookmarks_share_enabled);
        this.kioskExternalStorageEnabled = getBoolean(R.bool.kiosk_external_storage_enabled);
        this.kioskSearchEnabled = getBoolean(R.bool.kiosk_search_enabled);

        this.ratingEnabled = getBoolean(R.bool.app_rating_enabled);
        this.ratingInitialDays = getInteger(R.integer.app_rating_initial_days);
        this.ratingRepeatingDays = getInteger(R.integer.app_rating_repeating_days);
        this.ratingInitialSessions = getInteger(R.integer.app_rating_initial_sessions);
        this.ratingRepeatingSessions = getInteger(R.integer.app_rating_repeating_sessions);

        this.listeners = new HashSet<>();

        if (registry != null) {
            registry.addListener(this);
        }
    }

    @Override
    public String getAppInfoValue(String name) {
        // Builds the whole map again for every lookup; a name that is not one of its keys returns
        // null, as HashMap.get does.
        return getAppInfo().get(name);
    }

    @Override
    public String resolve(String key) {
        // Uses the same lookup as getAppInfoValue, so the valid keys are the ones put in
        // getAppInfo, such as app_id or locale.
        return getAppInfoValue(key);
    }

    @Override
    public Map<String, String> getAppInfo() {
        // A new map on each call, so the locale is read at call time and callers may change the
        // result without affecting later calls.
        Map<String, String> appInfo = new java.util.HashMap<>();
        // The app_id entry comes from getApiKey, which returns the same appId field as getAppId.
        appInfo.put("app_id", getApiKey());
        appInfo.put("app_version", getAppVersion());
        // Holds the text true or false, depending on whether the release mode is TEST.
        appInfo.put("preview_app", String.valueOf(isPreview()));
        appInfo.put("device_model", Build.MODEL);
        appInfo.put("device_os", Build.VERSION.RELEASE);
        appInfo.put("platform", getPlatform());
        // Default locale in Java form, for example en_US.
        appInfo.put("locale", Locale.getDefault().toString());
        appInfo.put("manager_base_url", getManagerBaseUrl());
        return appInfo;
    }

    /**
     * Passing null skips the settings copy but still notifies listeners. Settings are written
     * before listeners run, so a listener reading the settings manager sees the new values.
     */
    public void setConfig(com.raltalor.purple.android.app.config.AppConfig config) {
        appConfig = config;
        applySettings();
        notifyListeners();
        verifySettings();
    }

    @Override
    public com.raltalor.purple.android.app.config.AppConfig getSettings() {
        return appConfig;
    }

    public boolean isPreview() {
        return releaseMode == ReleaseMode.TEST;
    }

    public boolean isStoreCompatible() {
        // config is always compatible except
        // android is set and the app runs on an Amazon device
        // kindle is set and the app runs on any other device
        final String platform = getPlatform();
        final boolean isAmazonDevice = DeviceStore.isAmazonDevice();
        final boolean purpleAndroid = "android".equalsIgnoreCase(platform);
        final boolean purpleKindle = "kindle".equalsIgnoreCase(platform);
        // Worked case: platform Kindle on a non-Amazon device gives isAmazonDevice false and
        // purpleKindle true, so the result is false. Any platform other than android or kindle,
        // compared ignoring case, counts as compatible on every device.
        return !(isAmazonDevice && purpleAndroid || !isAmazonDevice && purpleKindle);
    }

    @Override
    public String getApiKey() {
        return appId;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public AppType getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public ReleaseMode getReleaseMode() {
        return releaseMode;
    }

    public String getManagerBaseUrl() {
        return baseUrl;
    }

    /** The backend's REST base ({@code base_backend_url}): app status, push registration. */
    public String getBaseUrl2() {
        return baseBackendUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public String[] getTemplatePresenters() {
        // Returns a shallow clone, so callers cannot replace entries in the stored array.
        return templatePresenters.clone();
    }

    public String getTemplatePresenterDefault() {
        return templatePresenterDefault;
    }

    public String getKioskTemplate() {
        return kioskTemplate;
    }

    /**
     * Answers from the app_onboarding_enabled flag.
     */
    @Override
    public boolean isTrackingEnabled() {
        return onboardingEnabled;
    }

    /**
     * Returns the value of app_onboarding_url; base_url is exposed through getManagerBaseUrl.
     */
    @Override
    public String getBaseUrl() {
        return onboardingUrl;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isComposerConnectEnabled() {
        return composerConnectEnabled;
    }

    public boolean isFeedbackEmailEnabled() {
        return feedbackEmailEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isPresenterContentShareEnabled() {
        return presenterContentShareEnabled;
    }

    public boolean isPresenterBookmarksEnabled() {
        return presenterBookmarksEnabled;
    }

    /**
     * Answers from the bookmarks_share_enabled flag.
     */
    @Override
    public boolean isOfflineEnabled() {
        return bookmarksShareEnabled;
    }

    public boolean isKioskExternalStorageEnabled() {
        return kioskExternalStorageEnabled;
    }

    public boolean isKioskSearchEnabled() {
        return kioskSearchEnabled;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isRatingEnabled() {
        return ratingEnabled;
    }

    public int getRatingInitialDays() {
        return ratingInitialDays;
    }

    public int getRatingRepeatingDays() {
        return ratingRepeatingDays;
    }

    public int getRatingInitialSessions() {
        return ratingInitialSessions;
    }

    public int getRatingRepeatingSessions() {
        return ratingRepeatingSessions;
    }

    public boolean isFirebaseInAppMessagingEnabled() {
        return firebaseInAppMessagingEnabled;
    }

    @Override
    public boolean isLoggingEnabled() {
        // False until a config is set; after that, true only when the config's authentication type
        // equals oauth, ignoring case.
        return appConfig != null && "oauth".equalsIgnoreCase(appConfig.getAuthentication().getType());
    }

    private void verifySettings() {
        if (settings == null) {
            return;
        }
    }

    /**
     * Copies every entry of the config's settings map as a string setting; entries absent from the
     * map are not removed from the manager here.
     */
    private void applySettings() {
        if (appConfig != null) {
            for (Map.Entry<String, String> profileSetting : appConfig.getSettings().entrySet()) {
                settings.setStringSetting(profileSetting.getKey(), profileSetting.getValue());
            }
        }
    }

    private String getString(int id) {
        return context.getResources().getString(id);
    }

    private String[] getStringArray(int id) {
        return context.getResources().getStringArray(id);
    }

    private boolean getBoolean(int id) {
        return context.getResources().getBoolean(id);
    }

    private int getInteger(int id) {
        return context.getResources().getInteger(id);
    }

    private <T extends Enum<T>> T getEnumValue(Class<T> enumType, int id) {
        // Upper-cases with Locale.ROOT so the name matches the constant whatever the device
        // language; for example, a mode resource of test becomes TEST, which makes isPreview true.
        // Enum.valueOf throws IllegalArgumentException when no constant has that name.
        String name = getString(id).toUpperCase(Locale.ROOT);
        return Enum.valueOf(enumType, name);
    }

    private void notifyListeners() {
        // Iterates over a snapshot, so the set can be changed from inside a callback without a
        // ConcurrentModificationException.
        Set<ConfigAppliedListener> listeners = new HashSet<>(this.listeners);
        for (ConfigAppliedListener listener : listeners) {
            listener.onConfigApplied();
        }
    }

    /**
     * Callback invoked by notifyListeners after setConfig has copied the config's settings.
     */
    public interface ConfigAppliedListener {
        void onConfigApplied();
    }
}
