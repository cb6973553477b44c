package com.raltalor.purple.android.app.purple.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.backend.KioskBackendServer;

import io.reactivex.Completable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

/** Job 5: the dynamic app resources, kept current from the status config's resourcesUrl on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> finished = new ArrayList<>();
    private final List<Exception> failed = new ArrayList<>();
    private KioskBackendServer server;
    private AppConfig config;
    private SimplePersistentDataService storage;
    private AppStatusManager statusManager;
    private ResourceManager resources;

    @Before
    public void setUp() throws Exception {
        zip(new File(folder.getRoot(), KioskBackendServer.APP_RESOURCES_FILE),
                "default/app_menu.xml", "<menu>default</menu>",
                "default/only_default.txt", "default",
                "de/app_menu.xml", "<menu>de</menu>",
                "de_AT/only_austria.txt", "austria");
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
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(application, connectivityManager);
        statusManager = new AppStatusManager(application, config, connectivity, storage, api);
        ApiUrlBuilder urlBuilder = new ApiUrlBuilder(application, config.getAppId(), config.getPlatform(),
                config.getReleaseMode(), config.getAppVersion(), new Device());
        resources = new ResourceManager(application, storage, config, urlBuilder, connectivity);
        resources.registerListener(new FontManager.FontListener() {
            @Override
            public void onFinished(boolean success) {
                finished.add("finished " + success);
            }

            @Override
            public void onError2(Exception exception) {
                failed.add(exception);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStatusConfigsResourcesAreDownloadedAndExtracted() throws Exception {
        config.setConfig(statusManager.checkStatus().blockingFirst().getConfig());

        ResourceResult result = update();

        assertTrue(result.isSuccess());
        File menu = resources.getFontFile("app_menu.xml");
        assertEquals(new File(application.getFilesDir(), "resources/default/app_menu.xml"), menu);
        assertEquals("<menu>default</menu>", new String(Files.readAllBytes(menu.toPath()), StandardCharsets.UTF_8));
        assertTrue(resources.hasResource("only_default.txt"));
        assertTrue(server.getRequests().get(1).startsWith("/resources.zip?"));
        assertTrue(server.getRequests().get(1).contains("platform=android"));
        assertEquals(config.getSettings().getResourcesLastModified(),
                (long) storage.restore("DYNAMIC_RESOURCES_LAST_MODIFIED", -1L));
        assertEquals(List.of("finished true"), finished);
        assertTrue(failed.isEmpty());
    }

    @Test
    public void resourcesAlreadyAsNewAsTheServersAreNotDownloadedAgain() {
        config.setConfig(statusManager.checkStatus().blockingFirst().getConfig());
        update();
        int requests = server.getRequests().size();

        ResourceResult again = update();

        assertTrue(again.isSuccess());
        assertEquals(requests, server.getRequests().size());
        assertEquals(List.of("finished true", "finished false"), finished);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aFileIsLookedUpByLocaleThenLanguageThenLanguageVariantThenDefault() {
        config.setConfig(statusManager.checkStatus().blockingFirst().getConfig());
        update();
        File root = new File(application.getFilesDir(), "resources");

        assertEquals(new File(root, "de/app_menu.xml"), resources.getFontFile("app_menu.xml"));
        assertEquals(new File(root, "de_AT/only_austria.txt"), resources.getFontFile("only_austria.txt"));
        assertEquals(new File(root, "default/only_default.txt"), resources.getFontFile("only_default.txt"));
        assertNull(resources.getFontFile("missing.txt"));
        assertFalse(resources.hasResource("missing.txt"));
        assertEquals(List.of(new File(root, "de/app_menu.xml")), resources.downloadFont("app_menu.xml").toList().blockingGet());
        assertTrue(resources.downloadFont("missing.txt").toList().blockingGet().isEmpty());
    }

    @Test
    public void aBrokenDownloadWithoutBundledDefaultsFailsAndKeepsTheResourcesThere() throws Exception {
        config.setConfig(statusManager.checkStatus().blockingFirst().getConfig());
        update();
        File menu = resources.getFontFile("app_menu.xml");
        // The server's resources change into something that is not a zip.
        File served = new File(folder.getRoot(), KioskBackendServer.APP_RESOURCES_FILE);
        Files.write(served.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        served.setLastModified(config.getSettings().getResourcesLastModified() + 60000);
        config.setConfig(statusManager.checkStatus().blockingFirst().getConfig());

        ResourceResult result = update();

        assertFalse(result.isSuccess());
        assertNotNull(result.getError());
        assertEquals(1, failed.size());
        assertEquals("<menu>default</menu>", new String(Files.readAllBytes(menu.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void offlineWithoutBundledResourcesNothingIsAskedAndTheUpdateSucceeds() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        ResourceResult result = update();

        assertTrue(result.isSuccess());
        assertTrue(server.getRequests().isEmpty());
        assertNull(resources.getFontFile("app_menu.xml"));
        assertEquals(List.of("finished false"), finished);
    }

    private ResourceResult update() {
        List<ResourceResult> results = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        boolean[] done = {false};
        resources.update(false).subscribe(results::add, errors::add, () -> done[0] = true);
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("update errors: " + errors, errors.isEmpty());
        assertTrue("the update did not complete", done[0]);
        return results.get(0);
    }

    private static void zip(File target, String... namesAndTexts) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    private static final class Device implements AppContext {

        @Override
        public Completable initializeDeviceId() {
            return Completable.complete();
        }

        @Override
        public String getDeviceId() {
            return "0123456789abcdef";
        }

        @Override
        public String getDeviceInfo(String key) {
            return null;
        }

        @Override
        public Map<String, String> getDeviceInfoMap() {
            return Collections.emptyMap();
        }
    }
}
