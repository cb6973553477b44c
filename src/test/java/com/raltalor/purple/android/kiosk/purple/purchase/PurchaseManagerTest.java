package com.raltalor.purple.android.kiosk.purple.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.persistence.EncryptedPersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.SubscriptionCode;
import com.raltalor.purple.android.kiosk.purple.IssueContentUrlBuilderImpl;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBilling;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBillingStrategy;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.entitlement.PurpleEntitlementManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.android.kiosk.subscriptions.SubscriptionCodeResult;
import com.raltalor.purple.backend.KioskBackendServer;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private KioskBackendServer backend;
    private InAppBillingStandIn playStore;
    private PurpleEntitlementManager entitlementManager;
    private PurchaseManager purchases;
    private BillingServiceStrategy billing;
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private Catalog catalog;
    private Issue singleIssue;
    private Issue otherIssue;
    private Issue entitledIssue;

    /** The app's kiosk configuration with codes and the entitlement switched on, as a publisher's build sets them. */
    private static final class Config extends KioskAppConfig {
        Config(Application app) {
            super(app, null);
        }

        @Override
        public boolean isCouponsEnabled() {
            return true;
        }

        @Override
        public boolean isEntitlementEnabled() {
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.getRoot()).start();
        playStore = new InAppBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(), InAppBillingStandIn.COMPONENT, playStore);
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backend.url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        Config config = new Config(app);
        SimplePersistentDataService preferences = new SimplePersistentDataService(app.getResources(), app.getSharedPreferences("kiosk", Context.MODE_PRIVATE));
        EncryptedPersistentDataService secure = new EncryptedPersistentDataService(app, preferences);
        secure.init("device-secret");
        KioskEventBusImpl eventBus = new KioskEventBusImpl();
        AccountStore accountStore = new AccountStore() {
            @Override
            public void setRoles(List<String> roles) {
            }

            @Override
            public boolean isRestricted(AppMenuEntry menuEntry) {
                return false;
            }
        };
        MetadataManager metadata = new MetadataManager() {
            @Override
            public String resolve(String key) {
                return null;
            }

            @Override
            public void addListener(ConfigListener listener) {
            }

            @Override
            public void removeListener(ConfigListener listener) {
            }
        };
        entitlementManager = EntitlementPresenterFactory.newPresenter(() -> config, () -> preferences, () -> retrofit,
                () -> retrofit.create(EntitlementAPI.class), () -> eventBus, () -> accountStore, () -> metadata);
        billing = app.getClassLoader().loadClass(app.getString(com.raltalor.purple.android.app.purple.R.string.billing_service))
                .asSubclass(BillingServiceStrategy.class).getConstructor().newInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        SubscriptionValidator validator = new SubscriptionValidator(billing, secure, new ConnectivityServiceImpl(app, connectivityManager),
                retrofit.create(SubscriptionAPI.class));
        purchases = (PurchaseManager) new PurplePurchaseModule().provideKioskPurchasesManager(app, config, billing, validator, preferences,
                entitlementManager, eventBus);
        purchases.addListener(new Recorder());
        catalog = catalog();
    }

    @After
    public void tearDown() {
        backend.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private Catalog catalog() {
        Publication2 news = new Publication2();
        news.setId("news");
        Subscription year = new Subscription();
        year.setId("news-year");
        year.setProductId("abo_year");
        news.setSubscriptions(Collections.singletonList(year));
        singleIssue = issue(news, "news-1", "issue_1", true, false, 3);
        otherIssue = issue(news, "news-2", "issue_2", true, false, 2);
        entitledIssue = issue(news, "news-3", null, false, true, 1);
        news.setCategories(Arrays.asList(singleIssue, otherIssue, entitledIssue));
        Catalog catalog = new Catalog();
        catalog.setPublications(Collections.singletonList(news));
        return catalog;
    }

    private static Issue issue(Publication2 publication, String id, String productId, boolean paid, boolean locked, long day) {
        Issue issue = new Issue();
        issue.setId(id);
        issue.setProductId(productId);
        issue.setPaid(paid);
        issue.setLocked(locked);
        issue.setPublicationId(publication.getId());
        issue.setEdition(publication);
        issue.setPublicationDate(new Date(day * 86_400_000L));
        return issue;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T await(Single<T> single) {
        TestObserver<T> observer = single.test();
        for (int i = 0; i < 20 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            idle();
        }
        observer.assertNoErrors();
        idle();
        return observer.values().get(0);
    }

    private void sync() {
        await(purchases.downloadIssue(catalog, false).toSingleDefault(true));
    }

    private void buy(String productId) {
        purchases.startPurchase(activity, productId);
        idle();
        InAppBillingStandIn.BuyFlowResult result = playStore.finishBuyFlow();
        purchases.onActivityResult(GooglePlayBilling.REQUEST_CODE_PURCHASE, result.resultCode, result.data);
        idle();
    }

    @Test
    public void buyingAnIssueFromTheUnpaidStoreLeavesItLocked() {
        sync();

        buy("issue_1");

        assertEquals(Collections.singletonList("failed issue_1 CANCELLED"), events);
        assertFalse(purchases.isPurchased(singleIssue));
        sync();
        assertFalse(purchases.isPurchased(singleIssue));
        assertFalse(purchases.isPurchased(otherIssue));
        assertTrue("a free issue needs no purchase", purchases.isPurchased(entitledIssue));
    }

    @Test
    public void aPurchaseTheStoreCompletesOpensTheIssueAndSurvivesTheNextSync() {
        sync();
        playStore.approveNextPurchase();

        buy("issue_1");

        assertTrue(events.contains("succeeded issue_1"));
        assertTrue(purchases.isPurchased(singleIssue));
        assertTrue(purchases.getPurchaseState(singleIssue) instanceof PurchaseLoadingState);
        assertFalse(purchases.isPurchased(otherIssue));
        sync();
        assertTrue(purchases.isPurchased(singleIssue));
    }

    @Test
    public void aStoreSubscriptionIsGrantedOnlyWhatTheBackendVerifies() {
        playStore.addOwnedPurchase("abo_year", "subs");
        sync();
        assertFalse("the backend doesn't know the receipt", purchases.isPurchased(otherIssue));
        assertFalse(purchases.isSubscribed("abo_year"));

        backend.entitlements().addStoreProduct("abo_year", null, Collections.singletonList("news"));
        sync();

        assertTrue(purchases.isPurchased(singleIssue));
        assertTrue(purchases.getPurchaseState(otherIssue) instanceof SubscriptionPurchaseState);
        assertEquals("abo_year", purchases.getPurchaseInfo(otherIssue).getProductId());
        assertTrue(purchases.isSubscribed("abo_year"));
    }

    @Test
    public void codesAreAddedOnlyWhenTheBackendKnowsThem() {
        backend.entitlements().addCode("PRINT-2024", Collections.singletonList("news-2"), null);

        SubscriptionCodeResult unknown = await(purchases.verifyCodes(Collections.singleton(new SubscriptionCode("nope"))));
        assertFalse(unknown.isSuccess());
        assertTrue(purchases.getCodes().isEmpty());
        assertTrue(events.contains("code inactive"));

        SubscriptionCodeResult known = await(purchases.verifyCodes(Collections.singleton(new SubscriptionCode("print-2024"))));
        assertTrue(known.isSuccess());
        assertEquals("PRINT-2024", purchases.getCodes().iterator().next().getCode());
        assertTrue(purchases.getPurchaseState(otherIssue) instanceof SubscriptionCodePurchaseState);
        assertFalse(purchases.isPurchased(singleIssue));
    }

    @Test
    public void theNextSyncDropsAGrantTheBackendNoLongerReturns() {
        backend.entitlements().addCode("PRINT-2024", Collections.singletonList("news-2"), null);
        await(purchases.verifyCodes(Collections.singleton(new SubscriptionCode("PRINT-2024"))));
        sync();
        assertTrue(purchases.isPurchased(otherIssue));

        backend.entitlements().addCode("PRINT-2024", null, null);
        sync();

        assertFalse(purchases.isPurchased(otherIssue));
    }

    @Test
    public void theEntitlementGrantsItsPublicationUntilLogout() {
        backend.entitlements().addAccount("reader", "secret", null, null, Collections.singletonList("news"));
        sync();
        assertFalse("logged out: no access to an issue that needs the entitlement", purchases.isExpired(entitledIssue));

        await(entitlementManager.loginWithPassword("reader", "secret"));
        sync();
        assertTrue(purchases.isExpired(entitledIssue));

        await(entitlementManager.logout());
        purchases.reset();

        assertFalse(purchases.isExpired(entitledIssue));
        assertTrue("issues that need no entitlement stay", purchases.isExpired(singleIssue));
    }

    @Test
    public void subscriptionsAreListedWithStorePricesAndSubscribingRunsTheStoreFlow() {
        playStore.addProduct("abo_year", "subs", 49_990_000L, "EUR", "49,99 €");
        backend.entitlements().addStoreProduct("abo_year", null, Collections.singletonList("news"));
        sync();
        List<Subscription> offered = await(purchases.fetchList(catalog.getPublications().get(0).getSubscriptions()));
        assertEquals("49,99 €", offered.get(0).getFormattedPrice());
        assertEquals(49.99, offered.get(0).getPrice(), 0.001);

        playStore.approveNextPurchase();
        purchases.startStoreFlow(activity, "abo_year");
        idle();
        InAppBillingStandIn.BuyFlowResult result = playStore.finishBuyFlow();
        purchases.onActivityResult(GooglePlayBilling.REQUEST_CODE_PURCHASE, result.resultCode, result.data);
        idle();

        assertTrue(events.contains("succeeded abo_year"));
        assertTrue(purchases.isSubscribed("abo_year"));
        assertTrue(purchases.isPurchased(otherIssue));
    }

    @Test
    public void contentUrlsCarryTheReceiptOfWhatOpensTheIssue() {
        AppContext device = new AppContext() {
            @Override
            public Completable initializeDeviceId() {
                return Completable.complete();
            }

            @Override
            public String getDeviceId() {
                return "device-1";
            }

            @Override
            public String getDeviceInfo(String key) {
                return null;
            }

            @Override
            public Map<String, String> getDeviceInfoMap() {
                return Collections.emptyMap();
            }
        };
        IssueContentUrlBuilderImpl urls = new IssueContentUrlBuilderImpl(purchases,
                new ApiUrlBuilder(app, "app-1", "android", ReleaseMode.RELEASE, "3.17.0", device), billing, entitlementManager);
        Chapter bundle = new Chapter();
        bundle.setUrl(backend.url() + "news-1/content.pkar");
        backend.entitlements().addCode("PRINT-2024", Collections.singletonList("news-2"), null);
        backend.entitlements().addAccount("reader", "secret", null, Collections.singletonList("news-3"), null);
        sync();

        Uri locked = urls.resolve(singleIssue, bundle);
        assertNull(locked.getQueryParameter("receipt"));
        assertEquals("device-1", locked.getQueryParameter("deviceId"));

        playStore.approveNextPurchase();
        buy("issue_1");
        Uri bought = urls.resolve(singleIssue, bundle);
        assertTrue(bought.getQueryParameter("receipt").length() > 0);
        assertTrue(bought.getQueryParameter("signature").length() > 0);
        assertNull("a single purchase sends no provider type", bought.getQueryParameter("providerType"));

        await(purchases.verifyCodes(Collections.singleton(new SubscriptionCode("PRINT-2024"))));
        Uri byCode = urls.resolve(otherIssue, bundle);
        assertEquals("subscriptionCode", byCode.getQueryParameter("providerType"));
        assertEquals("PRINT-2024", byCode.getQueryParameter("receipt"));

        await(entitlementManager.loginWithPassword("reader", "secret"));
        sync();
        Uri entitled = urls.resolve(entitledIssue, bundle);
        assertEquals("entitlement", entitled.getQueryParameter("providerType"));
        assertEquals(entitlementManager.getAccessToken(), entitled.getQueryParameter("receipt"));
    }

    private final class Recorder implements StoreManager.StoreListener {
        @Override
        public void onPurchaseSucceeded(String sku, Receipt details) {
            events.add("succeeded " + sku);
        }

        @Override
        public void onPurchaseFailed(String sku, BillingServiceStrategy.BillingListener.FailureReason reason) {
            events.add("failed " + sku + " " + reason);
        }

        @Override
        public void onStarted() {
            events.add("code active");
        }

        @Override
        public void onCompleted() {
            events.add("code inactive");
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onSubscribed() {
        }

        @Override
        public void onVerified() {
        }

        @Override
        public void onSynced() {
        }

        @Override
        public void onRefreshed() {
        }

        @Override
        public void onIdle() {
        }
    }
}
