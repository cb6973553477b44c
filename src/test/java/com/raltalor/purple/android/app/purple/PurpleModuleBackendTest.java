package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.config.AppConfigFactory;
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.urlresolver.DelegatingUrlResolverFactory;
import com.raltalor.purple.android.commons.ApplicationContextFactory;
import com.raltalor.purple.android.commons.ConnectivityManagerFactory;
import com.raltalor.purple.android.commons.ResourcesFactory;
import com.raltalor.purple.android.commons.SharedPreferencesFactory;
import com.raltalor.purple.backend.KioskBackendServer;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.SetFactory;

import java.util.List;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1, the app status of the start as the app component wires it: the backend client made by PurpleModule's
 * factories (the app's parameters on every request, the user agent, Retrofit with Gson) asks the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurpleModuleBackendTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.getRoot()).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWiredStatusCheckAsksTheBackendWithTheAppsParameters() {
        Application application = RuntimeEnvironment.getApplication();
        server.setAppStatus("UPDATE_REQUIRED", "Please update");
        // As DaggerPurpleAppComponent wires them; only the backend's base URL is the stand-in's.
        Provider<Application> applicationProvider = InstanceFactory.create(application);
        Provider<com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager> settings =
                DoubleCheck.provider(PurpleSettingsManagerFactory.create(applicationProvider));
        AppDependencyFactory metadata = AppDependencyFactory.create(DoubleCheck.provider(DelegatingUrlResolverFactory.create()));
        Provider<AppConfig> config = DoubleCheck.provider(AppConfigFactory.create(applicationProvider, settings, metadata));
        ApplicationContextFactory context = ApplicationContextFactory.create(applicationProvider);
        Provider<com.raltalor.purple.android.commons.persistence.PersistentDataService> persistence = DoubleCheck.provider(
                PersistentDataServiceFactory.create(ResourcesFactory.create(applicationProvider), SharedPreferencesFactory.create(context)));
        AppFactory appContext = AppFactory.create(DoubleCheck.provider(
                DeviceInfoProvider_Factory.create(applicationProvider, persistence, metadata)));
        Provider<com.raltalor.purple.android.commons.network.ApiUrlBuilder> urlBuilder =
                DoubleCheck.provider(ApiUrlBuilderFactory.create(applicationProvider, config, appContext));
        Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivity = DoubleCheck.provider(
                ConnectivityMonitorFactory.create(ConnectivityManagerFactory.create(context), applicationProvider));
        Provider<Set<Interceptor>> interceptors = SetFactory.<Interceptor>builder(2, 0)
                .addProvider(DoubleCheck.provider(ApiInterceptorFactory.create(urlBuilder)))
                .addProvider(DoubleCheck.provider(HttpInterceptorFactory.create()))
                .build();
        Provider<okhttp3.OkHttpClient> client = DoubleCheck.provider(
                HttpClientFactory.create(interceptors, DoubleCheck.provider(LoggingInterceptorFactory.create(config))));
        Provider<retrofit2.Retrofit> retrofit = DoubleCheck.provider(
                RetrofitFactory.create(client, InstanceFactory.create(HttpUrl.get(server.url()))));
        AppStatusManager statusManager = (AppStatusManager) AppStatusManagerFactory.create(applicationProvider, config,
                connectivity, persistence, AppStatusApiFactory.create(retrofit)).get();

        assertEquals(AppGuardResponseCode.UPDATE_REQUIRED, statusManager.checkStatus().blockingFirst().getResponseCode());

        List<String> requests = server.getRequests();
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("/appstatus?"));
        assertTrue(requests.get(0), requests.get(0).contains("platform=android"));
        assertTrue(requests.get(0), requests.get(0).contains("appId=" + config.get().getAppId()));
        assertTrue(requests.get(0), requests.get(0).contains("deviceId="));
    }
}
