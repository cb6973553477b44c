package com.raltalor.purple.android.app.purple.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.raltalor.purple.android.app.purple.AppStatusInitialization;
import com.raltalor.purple.android.app.purple.DynamicConfigInitialization;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class AppStatusManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application application = RuntimeEnvironment.getApplication();
    private KioskBackendServer server;
    private AppConfig config;
    private SimplePersistentDataService storage;
    private AppStatusManager manager;

    @Before
    public void setUp() throws Exception {
        Files.write(new File(folder.getRoot(), KioskBackendServer.APP_RESOURCES_FILE).toPath(), new byte[] {'P', 'K'});
        server = new KioskBackendServer(folder.getRoot()).start();
        SharedPreferences preferences = application.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        storage = new SimplePersistentDataService(application.getResources(), preferences);
        config = new AppConfig(application, new PurpleSettingsManager(application, storage), null);
        AppStatusAPI api = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(server.url())
                .build()
                .create(AppStatusAPI.class);
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        manager = new AppStatusManager(application, config, new ConnectivityServiceImpl(application, connectivityManager), storage, api);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStartChecksTheStatusAndAppliesTheServerConfig() {
        AppInitializationManager initialization = new AppInitializationManager();
        initialization.addTask(new AppStatusInitialization(() -> manager));
        initialization.addTask(new DynamicConfigInitialization(() -> manager, () -> config));

        initialization.start();
        waitFor(() -> initialization.getState().getStatus() != AppInitializationManager.Status.INITIALIZING);

        assertEquals(AppInitializationManager.Status.DONE, initialization.getState().getStatus());
        assertEquals(server.url() + "resources.zip", config.getSettings().getResourcesUrl());
        assertTrue(server.getRequests().get(0).startsWith("/appstatus"));
    }

    @Test
    public void anUpdateRequiredStatusCarriesTheServersMessageToItsObservers() {
        server.setAppStatus("UPDATE_REQUIRED", "Please update the app");
        List<AppStatusResponse> observed = new ArrayList<>();
        manager.observe().subscribe(observed::add);

        AppStatusResponse response = manager.checkStatus().blockingFirst();

        assertEquals(AppGuardResponseCode.UPDATE_REQUIRED, response.getResponseCode());
        assertEquals("Please update the app", response.getMessage());
        assertEquals(List.of(response), observed);
    }

    @Test
    public void anUnreachableBackendFailsTheStartWithAnUnknownStatus() {
        server.stop();
        AppInitializationManager initialization = new AppInitializationManager();
        initialization.addTask(new AppStatusInitialization(() -> manager));

        initialization.start();
        waitFor(() -> initialization.getState().getStatus() != AppInitializationManager.Status.INITIALIZING);

        AppInitializationManager.InitializationState state = initialization.getState();
        assertEquals(AppInitializationManager.Status.ERROR, state.getStatus());
        assertEquals(AppGuardResponseCode.UNKNOWN,
                ((AppStatusInitialization.AppStatusException) state.getError()).getResponse().getResponseCode());
    }

    @Test
    public void withoutConnectionTheStatusIsOfflineAndTheBackendIsNotAsked() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        assertEquals(AppGuardResponseCode.OFFLINE, manager.checkStatus().blockingFirst().getResponseCode());
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aChangedLocaleIsReportedOnceThenTheStatusIsOk() {
        storage.store(AppStatusManager.PREF_STATUS_LOCALE, "en_US");

        assertEquals(AppGuardResponseCode.LOCALE_CHANGED, manager.checkStatus().blockingFirst().getResponseCode());
        assertEquals(AppGuardResponseCode.OK, manager.checkStatus().blockingFirst().getResponseCode());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
