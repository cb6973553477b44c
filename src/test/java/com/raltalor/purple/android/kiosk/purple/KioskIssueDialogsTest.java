package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.host;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.message;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.news;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.proxy;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.show;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.showDialog;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.PresenterHostActivity;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestKiosk;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The new-version dialog of a downloaded issue and the paid-issue dialog it leads to, and the issue cell
 * ({@link KioskIssueInfoView}) whose button drives download, cancel, open, update and purchase, in a Purple application
 * whose kiosk is a {@link PurpleKioskContext}, against the backend stand-in and the real issue storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskIssueDialogsTest.TestApplication.class)
public class KioskIssueDialogsTest {

    /** The Purple application without its generated app component: the test hands it its kiosk context. */
    public static class TestApplication extends PurpleApplication {
        @Override
        public void onCreate() {
            // no DaggerPurpleAppComponent here: the test sets the kiosk context itself
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestKiosk backend;
    private File served;
    private IssueStorage storage;
    private KioskManagerImpl manager;
    private PurpleKioskContext kiosk;
    /** What the kiosk was asked to open: content ids and fragments. */
    private final List<Object> opened = new ArrayList<>();
    /** The purchase screens the fragment factory made, by content id. */
    private final List<String> purchaseScreens = new ArrayList<>();
    /** The store purchases started, by product id. */
    private final List<String> purchases = new ArrayList<>();

    /** A kiosk screen with one issue cell, which the screen's kiosk component binds. */
    public static class CellHostFragment extends Fragment implements IssueInfoViewHost, HasPurpleKioskActivityComponent {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.kiosk_search_result_issue_cell, container, false);
        }

        @Override
        public IssueInfoViewBinder getIssueInfoViewBinder() {
            return IssueInfoViewBinder.of(this);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return PresenterHostActivity.component;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new TestKiosk(null).serve(folder, stub(SettingsManager.class), news(1, "", ""),
                news(2, " paid=\"true\"", "<product productId=\"news.2\"/>"));
        Application application = backend.app;
        served = backend.served;
        storage = backend.storage;

        final StoreManager fallbackStore = stub(StoreManager.class);
        final StoreManager store = proxy(StoreManager.class, (proxy, method, args) -> { // the store has no purchase
            if (method.getName().equals("fetch")) {
                return Single.just(args[0]); // the price is known
            }
            if (method.getName().equals("startPurchase")) {
                purchases.add((String) args[1]);
                return null;
            }
            return method.invoke(fallbackStore, args);
        });
        final KioskFragmentFactory fragments = new TestFragmentFactory();
        kiosk = new PurpleKioskContext(application, KioskTestSupport.kioskComponent(instance -> {
            PurpleKioskContextInjector.injectStoreManager(instance, store);
            PurpleKioskContextInjector.injectKioskFragmentFactory(instance, fragments);
            PurpleKioskContextInjector.injectKioskAppConfig(instance, new KioskAppConfig(application, null));
        })) {
            @Override public void openFragment(Fragment fragment) { opened.add(fragment); }

            @Override public boolean openContent(String addonId, Bundle args, TransitionType transitionType) {
                opened.add(addonId);
                return true;
            }
        };
        kiosk.setKioskProvider(() -> new com.raltalor.purple.android.kiosk.KioskEventBusImpl());
        manager = backend.manage(kiosk);
        KioskTestSupport.hostKiosk(kiosk);

        KioskAppConfig config = new KioskAppConfig(application, null);
        PresenterHostActivity.component = KioskTestSupport.component(config, kiosk.getKiosk(), injected -> {
            if (injected instanceof NewVersionDialogFragment) {
                NewVersionDialogFragment fragment = (NewVersionDialogFragment) injected;
                NewVersionDialogFragment_MembersInjector.injectKiosk(fragment, storage);
                NewVersionDialogFragment_MembersInjector.injectKioskContext(fragment, store);
                NewVersionDialogFragment_MembersInjector.injectIssueStore(fragment, fragments);
                NewVersionDialogFragment_MembersInjector.injectPreferences(fragment, manager);
                NewVersionDialogFragment_MembersInjector.injectNavigator(fragment, kiosk);
                NewVersionDialogFragment_MembersInjector.injectConnectivity(fragment, KioskTestSupport.connectivity());
                NewVersionDialogFragment_MembersInjector.injectIssueFetcher(fragment, config);
            } else if (injected instanceof KioskIssueInfoView) {
                KioskIssueInfoView view = (KioskIssueInfoView) injected;
                KioskIssueInfoViewMembersInjector.setDataStore(view, manager);
                KioskIssueInfoViewMembersInjector.setConnectivityManager(view, KioskTestSupport.connectivity());
                KioskIssueInfoViewMembersInjector.setKioskCallbacks(view, storage);
                KioskIssueInfoViewMembersInjector.setKioskPresenter(view, config);
                KioskIssueInfoViewMembersInjector.setKioskSettings(view, store);
                KioskIssueInfoViewMembersInjector.setKioskAdapter(view, fragments);
                KioskIssueInfoViewMembersInjector.setEntitlementManager(view, stub(EntitlementManager.class));
                KioskIssueInfoViewMembersInjector.setKioskFactory(view, kiosk);
                KioskIssueInfoViewMembersInjector.setKioskBuilder(view, stub(DownloadState.class));
                KioskIssueInfoViewMembersInjector.initialize(view);
            } // the paid-issue dialog takes what it needs from the kiosk context
        });
        backend.synced();
    }

    @After
    public void tearDown() {
        backend.server.stop();
        PresenterHostActivity.component = null;
    }

    @Test
    public void updatingFromTheNewVersionDialogDownloadsTheIssue() {
        Issue issue = issue("news-1");
        PresenterHostActivity activity = host();
        AlertDialog dialog = showDialog(activity, NewVersionDialogFragment.newInstance(issue), NewVersionDialogFragment.TAG);
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> storage.isDownloaded(issue));
        assertTrue(storage.isDownloaded(issue));
        assertTrue(opened.isEmpty());
    }

    @Test
    public void viewingTheOldVersionOpensAFreeIssue() {
        Issue issue = issue("news-1");
        PresenterHostActivity activity = host();
        AlertDialog dialog = showDialog(activity, NewVersionDialogFragment.newInstance(issue), NewVersionDialogFragment.TAG);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !opened.isEmpty());
        assertEquals(Collections.singletonList("news-1"), opened);
    }

    @Test
    public void aPaidIssueNotBoughtDoesNotOpenButLeadsToItsPurchaseScreen() {
        Issue issue = issue("news-2");
        PresenterHostActivity activity = host();
        AlertDialog dialog = showDialog(activity, NewVersionDialogFragment.newInstance(issue), NewVersionDialogFragment.TAG);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(PaidIssueDialogFragment.TAG) != null);
        PaidIssueDialogFragment paid = (PaidIssueDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PaidIssueDialogFragment.TAG);
        assertNotNull(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened.isEmpty());

        AlertDialog paidDialog = (AlertDialog) paid.getDialog();
        assertEquals("You have to buy this issue before you can read it.", message(paidDialog));
        paidDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(issue.getUrl()), purchaseScreens);
        assertEquals(1, opened.size());
        assertTrue(opened.get(0) instanceof Fragment);
    }

    @Test
    public void theIssueCellDownloadsAFreeIssueThenOpensIt() {
        Issue issue = issue("news-1");
        CellHostFragment host = showCell(issue);
        Button control = host.getView().findViewById(R.id.btn_issue_control);
        assertEquals("Download", control.getText().toString());
        assertTrue(control.isEnabled());

        control.performClick();
        idleUntil(() -> storage.getIssueState(issue) == IssueState.CURRENT && "Open".equals(control.getText().toString()));
        assertTrue(storage.isDownloaded(issue));
        assertTrue(opened.isEmpty());

        control.performClick();
        assertEquals(Collections.singletonList("news-1"), opened);
    }

    @Test
    public void theIssueCellCancelsADownloadInProgress() throws IOException {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            backend.contentBase = "http://127.0.0.1:" + silent.getLocalPort() + "/"; // accepts, never answers
            Issue issue = issue("news-1");
            CellHostFragment host = showCell(issue);
            Button control = host.getView().findViewById(R.id.btn_issue_control);
            control.performClick();
            idleUntil(() -> storage.getIssueState(issue) == IssueState.DOWNLOADING);

            control.performClick();
            idleUntil(() -> storage.getIssueState(issue) == IssueState.DOWNLOAD_CANCELLED);
            assertTrue(!storage.isDownloaded(issue));
        }
    }

    @Test
    public void aPaidIssueNotBoughtOpensItsPurchaseScreenNeverDownloaded() {
        Issue issue = issue("news-2");
        CellHostFragment host = showCell(issue);
        host.getView().findViewById(R.id.btn_issue_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // with the shipped purchase options (login, codes) the issue's purchase screen opens; no store purchase starts
        assertEquals(Collections.singletonList(issue.getUrl()), purchaseScreens);
        assertTrue(purchases.isEmpty());
        assertEquals(IssueState.UNAVAILABLE, storage.getIssueState(issue));
        assertTrue(opened.size() == 1 && opened.get(0) instanceof Fragment);
    }

    @Test
    public void anOutdatedIssueOffersItsUpdate() throws IOException {
        Issue old = issue("news-1");
        CellHostFragment first = showCell(old);
        first.getView().findViewById(R.id.btn_issue_control).performClick();
        idleUntil(() -> storage.isDownloaded(old));
        String xml = new String(Files.readAllBytes(new File(served, KioskBackendServer.CATALOG_FILE).toPath()), StandardCharsets.UTF_8);
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(),
                xml.replace("issueId=\"news-1\" index=\"1\" version=\"1\"", "issueId=\"news-1\" index=\"1\" version=\"2\"")
                        .getBytes(StandardCharsets.UTF_8));
        backend.synced();
        assertEquals(IssueState.OUTDATED, storage.getIssueState(issue("news-1")));

        CellHostFragment host = showCell(issue("news-1"));
        host.getView().findViewById(R.id.btn_issue_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getChildFragmentManager().findFragmentByTag(NewVersionDialogFragment.TAG));
        assertTrue(opened.isEmpty());
    }

    @Test
    public void failedDownloadsShowTheirDialogs() throws IOException {
        new File(served, "news-1.zip").delete(); // HTTP 404
        Issue missing = issue("news-1");
        CellHostFragment host = showCell(missing);
        host.getView().findViewById(R.id.btn_issue_control).performClick();
        idleUntil(() -> host.getChildFragmentManager().findFragmentByTag(IssueNotFoundDialogFragment.TAG) != null);
        assertEquals(IssueState.DOWNLOAD_FAILED, storage.getIssueState(missing));

        Files.write(new File(served, "news-1.zip").toPath(), new byte[]{1, 2, 3, 4, 5}); // not the announced length
        Issue broken = issue("news-1");
        CellHostFragment other = showCell(broken);
        other.getView().findViewById(R.id.btn_issue_control).performClick();
        idleUntil(() -> other.getChildFragmentManager().findFragmentByTag(DownloadErrorDialogFragment.TAG) != null);
        assertTrue(!storage.isDownloaded(broken));
    }

    @Test
    public void aReleasedCellShownForAnotherIssueDescribesThatIssue() {
        CellHostFragment host = showCell(issue("news-1"));
        KioskIssueInfoView cell = (KioskIssueInfoView) host.getView();
        TextView description = cell.findViewById(R.id.txt_issue_description);
        idleUntil(() -> description.getText().toString().contains("1 page"));
        String first = description.getText().toString(); // pub date (January), pages, size

        cell.release(); // recycled, as the search list does, then bound again
        cell.displayIssue(issue("news-2"), host, KioskIssueInfoView.DisplayMode.KIOSK);
        idleUntil(() -> description.getText().toString().contains("1 page") && !description.getText().toString().equals(first));
        assertEquals("News 2", ((TextView) cell.findViewById(R.id.txt_issue_title)).getText().toString());
    }

    private Issue issue(String id) {
        return backend.issue(id);
    }

    /** Shows the issue's cell in a kiosk screen, as the kiosk lists do. */
    private CellHostFragment showCell(Issue issue) {
        CellHostFragment host = show(new CellHostFragment());
        ((KioskIssueInfoView) host.getView()).bindIssue(issue, host);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The kiosk's screens as the fragment factory makes them; the purchase screen records its content id. */
    private final class TestFragmentFactory extends KioskFragmentFactory {
        @Override public Fragment createHomeFragment() { return new Fragment(); }
        @Override public Fragment createLoginFragment(com.raltalor.purple.android.kiosk.entitlement.LoginMode mode) { return new Fragment(); }
        @Override public Fragment createIssueDetailFragment(com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2 p,
                com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigPair c, boolean puffin) { return new Fragment(); }
        @Override public Fragment createPublicationFragment(String publicationEid) { return new Fragment(); }
        @Override public Fragment createAccountFragment() { return new Fragment(); }
        @Override public Fragment createPurchaseFragment(String issueContentId, boolean isSubscriptionForIssuePurchase) {
            purchaseScreens.add(issueContentId);
            return new Fragment();
        }
    }
}
