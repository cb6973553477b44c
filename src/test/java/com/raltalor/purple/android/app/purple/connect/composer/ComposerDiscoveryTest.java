package com.raltalor.purple.android.app.purple.connect.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManagerFactory;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.composer.ComposerStandIn;

import io.reactivex.subscribers.TestSubscriber;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.domain.CatalogDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
public class ComposerDiscoveryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private NsdManager nsdManager;
    private ComposerStandIn composer;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        nsdManager = (NsdManager) application.getSystemService(Context.NSD_SERVICE);
        File content = folder.newFolder("composer");
        Files.write(new File(content, "kiosk.xml").toPath(),
                ("<kiosk><publication publicationId=\"preview\" index=\"0\" version=\"1\">"
                        + "<issue issueId=\"composerConnectIssue\" index=\"0\" version=\"1\" pubDate=\"2024-01-01\">"
                        + "<contentBundle id=\"b\" version=\"1\" url=\"content.pkar\" contentLength=\"4\"/>"
                        + "</issue></publication></kiosk>")
                        .getBytes(StandardCharsets.UTF_8));
        composer = new ComposerStandIn("Composer on Studio Mac", content).start(application);
    }

    @After
    public void tearDown() {
        composer.stop();
    }

    private ComposerConnectActivityViewModel viewModel() {
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(application,
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));
        return ComposerConnectActivityViewModelFactory.create(
                ConnectivityLiveDataFactory.create(() -> connectivity),
                ComposerDiscoveryManagerFactory.create(() -> application)).get();
    }

    private ShadowNsdManager nsd() {
        return shadowOf(nsdManager);
    }

    /** What the platform does when the Composer shows up: report it found, then resolve it to its address. */
    private void announce(NsdServiceInfo found, NsdServiceInfo resolved) {
        for (NsdManager.DiscoveryListener listener : nsd().getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE)) {
            listener.onServiceFound(found);
        }
        for (NsdManager.ResolveListener listener : nsd().getResolveListeners(found)) {
            listener.onServiceResolved(resolved);
        }
    }

    private static Set<ResolvedServiceInfo> last(TestSubscriber<Set<ResolvedServiceInfo>> subscriber, int count)
            throws InterruptedException {
        subscriber.awaitCount(count);
        List<Set<ResolvedServiceInfo>> values = subscriber.values();
        assertEquals(count, values.size());
        return values.get(count - 1);
    }

    @Test
    public void composerOnTheNetworkIsListedWithTheAddressItServesTheKioskAtAndGoesWhenLost() throws Exception {
        assertTrue(composer.isRegistered() || nsd().getRegistrationListener(composer.serviceInfo()) != null);
        ComposerConnectActivityViewModel viewModel = viewModel();
        TestSubscriber<Set<ResolvedServiceInfo>> subscriber = viewModel.getViewState().test();
        ShadowLooper.idleMainLooper();
        assertEquals(1, nsd().getDiscoveryListeners(ComposerDiscoveryManager.SERVICE_TYPE).size());

        announce(composer.foundServiceInfo(), composer.serviceInfo());

        // the scan starts from the empty set
        Set<ResolvedServiceInfo> services = last(subscriber, 2);
        ResolvedServiceInfo listed = services.iterator().next();
        assertEquals(Collections.singleton(new ResolvedServiceInfo("Composer on Studio Mac", "127.0.0.1", composer.port())),
                services);

        // the Composer's kiosk loads at that address through the connect screen's own HTTP client
        ComposerConnectActivityModule module = new ComposerConnectActivityModule();
        KioskAPI api = ComposerConnectActivityModuleProvideRetrofitBuilderFactory
                .create(module, ComposerConnectActivityModuleProvideOkHttpClientFactory.create(module)).get()
                .baseUrl("http://" + listed.getHost() + ":" + listed.getPort() + "/").build().create(KioskAPI.class);
        retrofit2.Response<CatalogDto> response = api.getKiosk().execute();
        assertTrue(response.isSuccessful());
        assertEquals("composerConnectIssue", response.body().getPublications().get(0).getIssues().get(0).getIssueId());
        assertEquals(Collections.singletonList("/kiosk.xml"), composer.getRequests());

        for (NsdManager.DiscoveryListener listener : nsd().getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE)) {
            listener.onServiceLost(composer.foundServiceInfo());
        }
        assertTrue(last(subscriber, 3).isEmpty());

        subscriber.dispose();
        List<NsdManager.DiscoveryListener> listening = nsd().getDiscoveryListeners(ComposerDiscoveryManager.SERVICE_TYPE);
        assertTrue(listening == null || listening.isEmpty());
    }

    @Test
    public void aServiceThatFailsToResolveIsLeftOutAndTheNextOneIsStillResolved() throws Exception {
        TestSubscriber<Set<ResolvedServiceInfo>> subscriber = viewModel().getViewState().test();
        ShadowLooper.idleMainLooper();

        NsdServiceInfo broken = new NsdServiceInfo();
        broken.setServiceName("Old Composer");
        broken.setServiceType(ComposerStandIn.SERVICE_TYPE);
        for (NsdManager.DiscoveryListener listener : nsd().getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE)) {
            listener.onServiceFound(broken);
        }
        for (NsdManager.ResolveListener listener : nsd().getResolveListeners(broken)) {
            listener.onResolveFailed(broken, NsdManager.FAILURE_INTERNAL_ERROR);
        }
        announce(composer.foundServiceInfo(), composer.serviceInfo());

        Set<ResolvedServiceInfo> services = last(subscriber, 2);
        assertEquals(1, services.size());
        assertEquals("Composer on Studio Mac", services.iterator().next().getName());
    }

    @Test
    public void connectivityStateIsWifiOnlyOnWifiSoOtherNetworksGetTheNoConnectionScreen() {
        ComposerConnectActivityViewModel viewModel = viewModel();
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<ConnectivityLiveData.ConnectivityState> states = new java.util.ArrayList<>();
        viewModel.connectivity().observeForever(states::add);

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        application.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        application.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        application.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(ConnectivityLiveData.ConnectivityState.Mobile, states.get(states.size() - 3));
        assertEquals(ConnectivityLiveData.ConnectivityState.Wifi, states.get(states.size() - 2));
        assertEquals(ConnectivityLiveData.ConnectivityState.Offline, states.get(states.size() - 1));
    }

    @Test
    public void theListShowsEachComposerByNameAndATapReportsIt() {
        ComposerAdapter adapter = new ComposerAdapter(application);
        ResolvedServiceInfo studio = new ResolvedServiceInfo("Composer on Studio Mac", "127.0.0.1", composer.port());
        ResolvedServiceInfo laptop = new ResolvedServiceInfo("Composer on Laptop", "127.0.0.2", 8080);
        adapter.setData(java.util.Arrays.asList(studio, laptop));
        io.reactivex.observers.TestObserver<ResolvedServiceInfo> taps = adapter.clicks().test();

        android.widget.FrameLayout parent = new android.widget.FrameLayout(application);
        ComposerAdapter.ServiceInfoViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();

        assertEquals(2, adapter.getItemCount());
        assertEquals("Composer on Laptop", ((android.widget.TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString());
        taps.assertValue(laptop);

        // the same Composer at a new address replaces the old entry
        adapter.setData(Collections.singletonList(new ResolvedServiceInfo("Composer on Studio Mac", "127.0.0.1", 9999)));
        assertEquals(1, adapter.getItemCount());
    }
}
