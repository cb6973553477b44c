package com.raltalor.purple.android.kiosk.purple.entitlement;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.news;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoViewMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.KioskIssueDialogsTest;
import com.raltalor.purple.android.kiosk.purple.KioskIssueDialogsTest.CellHostFragment;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.PresenterHostActivity;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestKiosk;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestStore;
import com.raltalor.purple.android.kiosk.purple.PaidIssueDialogFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextInjector;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseEmptyState;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A content server that answers 403 for an issue's files: the issue cell ({@link KioskIssueInfoView}) checks the
 * login again when the issue comes from the entitlement, and otherwise shows {@link PaidIssueDialogFragment}.
 * The catalog and the login are the backend stand-in's; the real store and login manager sync the entitlement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskIssueDialogsTest.TestApplication.class)
public class ForbiddenIssueContentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestKiosk backend;
    private TestStore stack;
    private HttpServer forbidden;

    @Before
    public void setUp() throws Exception {
        KioskEventBusImpl bus = new KioskEventBusImpl();
        backend = new TestKiosk(() -> bus).serve(folder, stub(SettingsManager.class), news(1, "", ""),
                news(2, " paid=\"true\"", "<product productId=\"news.2\"/>"));
        backend.manage(backend);
        backend.synced();
        forbidden = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        forbidden.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        forbidden.start();
        backend.contentBase = "http://127.0.0.1:" + forbidden.getAddress().getPort() + "/";

        KioskAppConfig config = new KioskAppConfig(backend.app, null) {
            @Override
            public boolean isConfigFeatureEnabled() { // the app's configuration: a checked login retries no download
                return false;
            }

            @Override
            public boolean isEntitlementEnabled() { // R.bool.kiosk_entitlement_enabled
                return true;
            }
        };
        stack = new TestStore(backend.server, config);
        PurpleKioskFragmentFactory screens = new PurpleKioskFragmentFactory(config);
        KioskTestSupport.hostKiosk(new PurpleKioskContext(backend.app, KioskTestSupport.kioskComponent(kiosk -> {
            PurpleKioskContextInjector.injectStoreManager(kiosk, stack.store);
            PurpleKioskContextInjector.injectKioskFragmentFactory(kiosk, screens);
            PurpleKioskContextInjector.injectKioskAppConfig(kiosk, config);
        })));
        PresenterHostActivity.component = KioskTestSupport.component(config, bus, injected -> {
            KioskIssueInfoView cell = (KioskIssueInfoView) injected;
            KioskIssueInfoViewMembersInjector.setDataStore(cell, backend.manager);
            KioskIssueInfoViewMembersInjector.setConnectivityManager(cell, stack.connectivity);
            KioskIssueInfoViewMembersInjector.setKioskCallbacks(cell, backend.storage);
            KioskIssueInfoViewMembersInjector.setKioskPresenter(cell, config);
            KioskIssueInfoViewMembersInjector.setKioskSettings(cell, stack.store);
            KioskIssueInfoViewMembersInjector.setKioskAdapter(cell, screens);
            KioskIssueInfoViewMembersInjector.setEntitlementManager(cell, stack.entitlement);
            KioskIssueInfoViewMembersInjector.setKioskFactory(cell, backend);
            KioskIssueInfoViewMembersInjector.setKioskBuilder(cell, stub(DownloadState.class));
            KioskIssueInfoViewMembersInjector.initialize(cell);
        });
    }

    @After
    public void tearDown() {
        forbidden.stop(0);
        backend.server.stop();
        PresenterHostActivity.component = null;
    }

    @Test
    public void anEntitledIssueRefusedByTheContentServerChecksTheLoginAgain() {
        backend.server.entitlements().addAccount("reader", "secret", Collections.singletonList("subscriber"),
                Collections.singletonList("news-2"), Collections.emptyList());
        stack.entitlement.loginWithPassword("reader", "secret").blockingGet();
        TestObserver<Void> sync = stack.store.downloadIssue(backend.manager.loadKiosk().blockingGet(), false).test();
        idleUntil(sync::isTerminated); // the purchase sync after each kiosk sync
        Issue issue = backend.issue("news-2");
        assertTrue(stack.store.getPurchaseState(issue) instanceof PurchaseEmptyState);
        long checks = loginChecks();

        CellHostFragment host = downloadFromCell(issue);
        idleUntil(() -> loginChecks() > checks);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getChildFragmentManager().findFragmentByTag(PaidIssueDialogFragment.TAG));
        assertTrue(!backend.storage.isDownloaded(issue));
    }

    @Test
    public void anIssueRefusedWithoutTheEntitlementLeadsToThePaidIssueDialog() {
        Issue issue = backend.issue("news-1");
        CellHostFragment host = downloadFromCell(issue);
        idleUntil(() -> host.getChildFragmentManager().findFragmentByTag(PaidIssueDialogFragment.TAG) != null);
        assertTrue(!backend.storage.isDownloaded(issue));
        assertEquals(0, loginChecks());
    }

    /** The login checks the backend stand-in has answered. */
    private long loginChecks() {
        return backend.server.getRequests().stream().filter(request -> request.startsWith("/v3/entitlement/verifyLogin")).count();
    }

    /** Shows the issue's cell in a kiosk screen and presses its download button. */
    private static CellHostFragment downloadFromCell(Issue issue) {
        CellHostFragment host = KioskTestSupport.show(new CellHostFragment());
        ((KioskIssueInfoView) host.getView()).bindIssue(issue, host);
        shadowOf(Looper.getMainLooper()).idle();
        host.getView().findViewById(R.id.btn_issue_control).performClick();
        return host;
    }
}
