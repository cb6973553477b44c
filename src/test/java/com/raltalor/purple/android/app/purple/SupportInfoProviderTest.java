package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.raltalor.purple.android.app.CrashReportManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.presenter.PresenterManagerImpl;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A crash report (HockeyApp) carries the app's support info: configuration, versions, storage and logged warnings.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportInfoProviderTest {

    /** The app with its component, as Android runs it. */
    static class App extends PurpleApplication {
        private final PurpleApplicationComponent component;

        App(Context base, PurpleApplicationComponent component) {
            attachBaseContext(base);
            this.component = component;
        }

        @Override
        public PurpleApplicationComponent getComponent() {
            return component;
        }
    }

    @Test
    public void theCrashReportDescribesTheAppsConfigurationVersionsStorageAndWarnings() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig config = new AppConfig(RuntimeEnvironment.getApplication(), new PurpleSettingsManager(RuntimeEnvironment.getApplication(),
                new SimplePersistentDataService(context.getResources(), context.getSharedPreferences("app_settings", Context.MODE_PRIVATE))), null);
        PresenterManager presenters = new PresenterManagerImpl(RuntimeEnvironment.getApplication(), config);
        TrackingManager tracking = (TrackingManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TrackingManager.class},
                (proxy, method, args) -> method.getName().equals("getTrackers") ? Collections.emptyList() : null);
        PurpleApplicationComponent component = new PurpleApplicationComponent() {
            @Override public void inject(com.raltalor.purple.android.app.purple.push.FcmIntentService service) { }
            @Override public void inject(com.raltalor.purple.android.app.purple.tracking.InstallReceiver receiver) { }
            @Override public PurpleApplication inject(PurpleApplication application) { return application; }
            @Override public AppConfig appConfigurationManager() { return config; }
            @Override public TrackingManager trackingManager() { return tracking; }
            @Override public PresenterManager presenterManager() { return presenters; }
            @Override public KioskContext kioskContext() { return null; }
            @Override public PurpleActivityComponent.Builder activityComponentBuilder() {
                return new PurpleActivityComponent.Builder() {
                    @Override public PurpleActivityComponent.Builder activity(Activity activity) { return this; }
                    @Override public PurpleActivityComponent build() { return new PurpleActivityComponent() { }; }
                };
            }
        };
        CrashReportManager.INSTANCE.logWarning("external storage missing");
        SupportInfoProvider provider = new SupportInfoProvider(new App(context, component));

        String description = provider.getDescription();

        assertTrue(description, description.contains("App-Mode: TEST\n"));
        assertTrue(description, description.contains("Server: " + config.getBaseUrl2() + "\n"));
        assertTrue(description, description.contains("Orientation: " + config.getOrientation().name() + "\n"));
        assertTrue(description, description.contains("Versions: \n"));
        assertTrue(description, description.contains("filesDir: " + context.getFilesDir()));
        assertTrue(description, description.substring(description.indexOf("Logged warnings:")).contains("external storage missing"));
        assertTrue("crashes go to HockeyApp without asking", provider.shouldAutoUploadCrashes());
    }
}
