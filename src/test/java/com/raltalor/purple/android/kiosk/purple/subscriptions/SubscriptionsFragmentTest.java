package com.raltalor.purple.android.kiosk.purple.subscriptions;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.persistence.EncryptedPersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBilling;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseManager;
import com.raltalor.purple.android.kiosk.purple.purchase.PurplePurchaseModule;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionValidator;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The subscriptions list on the real store ({@link PurchaseManager}) with the Play Store billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {

    private static PurpleKioskContextActivityComponent component;

    /** A kiosk screen that hosts the subscriptions fragment, as the payment options screen does. */
    public static class HostActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return component;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private InAppBillingStandIn playStore;
    private PurchaseManager store;
    private HostActivity activity;
    private Catalog catalog;
    private SubscriptionsFragment fragment;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.getRoot()).start();
        playStore = new InAppBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(),
                InAppBillingStandIn.COMPONENT, playStore);
        playStore.addProduct("abo_month", "subs", 4_990_000L, "EUR", "4,99 €");
        playStore.addProduct("abo_year", "subs", 49_990_000L, "EUR", "49,99 €");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backend.url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        KioskAppConfig config = new KioskAppConfig(app, null);
        SimplePersistentDataService preferences = new SimplePersistentDataService(app.getResources(),
                app.getSharedPreferences("kiosk", Context.MODE_PRIVATE));
        EncryptedPersistentDataService secure = new EncryptedPersistentDataService(app, preferences);
        secure.init("device-secret");
        KioskEventBusImpl eventBus = new KioskEventBusImpl();
        EntitlementManager entitlement = EntitlementPresenterFactory.newPresenter(() -> config, () -> preferences,
                () -> retrofit, () -> retrofit.create(EntitlementAPI.class), () -> eventBus,
                () -> stub(AccountStore.class), () -> stub(MetadataManager.class));
        BillingServiceStrategy billing = app.getClassLoader().loadClass(app.getString(R.string.billing_service))
                .asSubclass(BillingServiceStrategy.class).getConstructor().newInstance();
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(app,
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        store = (PurchaseManager) new PurplePurchaseModule().provideKioskPurchasesManager(app, config, billing,
                new SubscriptionValidator(billing, secure, connectivity, retrofit.create(SubscriptionAPI.class)),
                preferences, entitlement, eventBus);
        catalog = catalog();
        // the kiosk as it stands after a sync of this catalog
        KioskManagerImpl kiosk = new KioskManagerImpl(app, new Kiosk(app, eventBus), stub(MenuManager.class),
                stub(IssueStorage.class), connectivity, null, null, null, store, preferences, config, entitlement,
                stub(ActionUrlManager.class), null, null, null, null, null) {
            @Override
            public Single<Catalog> loadKiosk() {
                return Single.just(catalog);
            }
        };
        AsyncOttoBus fragmentBus = new AsyncOttoBus("test");
        ApiUrlBuilder urls = null; // the catalog's subscriptions have no thumbnails to build URLs for
        component = (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(
                PurpleKioskContextActivityComponent.class.getClassLoader(),
                new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof SubscriptionsFragment) {
                        SubscriptionsFragment subscriptions = (SubscriptionsFragment) args[0];
                        KioskBaseFragmentMembersInjector.injectEventBus(subscriptions, fragmentBus);
                        SubscriptionsFragmentMembersInjector.injectImageUrlBuilder(subscriptions, urls);
                        SubscriptionsFragmentMembersInjector.injectPurchaseManager(subscriptions, store);
                        SubscriptionsFragmentMembersInjector.injectConnectivityMonitor(subscriptions, connectivity);
                        SubscriptionsFragmentMembersInjector.injectSubscriptionRepository(subscriptions, kiosk);
                    }
                    return null;
                });
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragment = (SubscriptionsFragment) SubscriptionsFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        backend.stop();
        component = null;
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static Catalog catalog() {
        Publication2 news = new Publication2();
        news.setId("news");
        news.setSubscriptions(Arrays.asList(
                subscription(news, "abo_year", "One year", SubscriptionPeriod.ONE_YEAR, 1, false),
                subscription(news, "abo_month", "One month", SubscriptionPeriod.ONE_MONTH, 0, false),
                subscription(news, "abo_staff", "Staff", SubscriptionPeriod.ONE_YEAR, 2, true)));
        Catalog catalog = new Catalog();
        catalog.setPublications(Collections.singletonList(news));
        return catalog;
    }

    private static Subscription subscription(Publication2 publication, String productId, String name,
            SubscriptionPeriod period, int sortIndex, boolean hidden) {
        Subscription subscription = new Subscription();
        subscription.setId(productId);
        subscription.setProductId(productId);
        subscription.setDisplayName(name);
        subscription.setPeriod(period);
        subscription.setSortIndex(sortIndex);
        subscription.setHidden(hidden);
        subscription.setPublication(publication);
        return subscription;
    }

    private ViewGroup rows() {
        return fragment.getView().findViewById(R.id.container_subscriptions);
    }

    private Button button(String productId) {
        return rows().findViewWithTag(productId).findViewById(R.id.btn_subscription_purchase);
    }

    @Test
    public void theCatalogsSubscriptionsAreListedWithStorePricesAndSubscribingRunsTheStoreFlow() {
        idleUntil(() -> rows().getChildCount() == 2 && button("abo_year").getText().toString().contains("49,99"));

        assertEquals("One month", ((TextView) rows().getChildAt(0).findViewById(R.id.txt_subscription_title)).getText().toString());
        assertEquals("One year", ((TextView) rows().getChildAt(1).findViewById(R.id.txt_subscription_title)).getText().toString());
        assertNull("a hidden subscription is not offered", rows().findViewWithTag("abo_staff"));
        assertEquals("4,99 € / month", button("abo_month").getText().toString());
        assertEquals("49,99 € / year", button("abo_year").getText().toString());

        backend.entitlements().addStoreProduct("abo_year", null, Collections.singletonList("news"));
        // the purchase sync that follows each kiosk sync
        store.downloadIssue(catalog, false).blockingAwait();
        playStore.approveNextPurchase();
        button("abo_year").performClick();
        ShadowLooper.idleMainLooper();
        InAppBillingStandIn.BuyFlowResult bought = playStore.finishBuyFlow();
        store.onActivityResult(GooglePlayBilling.REQUEST_CODE_PURCHASE, bought.resultCode, bought.data);
        idleUntil(() -> !button("abo_year").isEnabled());

        assertTrue(store.isSubscribed("abo_year"));
        assertEquals("Subscribed", button("abo_year").getText().toString());
        assertTrue(button("abo_month").isEnabled());
    }

    @Test
    public void leavingTheUnpaidStoreFlowSubscribesNothing() {
        idleUntil(() -> rows().getChildCount() == 2);

        button("abo_month").performClick();
        ShadowLooper.idleMainLooper();
        InAppBillingStandIn.BuyFlowResult unpaid = playStore.finishBuyFlow();
        store.onActivityResult(GooglePlayBilling.REQUEST_CODE_PURCHASE, unpaid.resultCode, unpaid.data);
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_CANCELED, unpaid.resultCode);
        assertFalse(store.isSubscribed("abo_month"));
        assertTrue(button("abo_month").isEnabled());
    }

    /** The kiosk context as the app hosts it: only its event bus is used here. */
    private static final class Kiosk extends KioskApplication {
        Kiosk(Application application, KioskEventBusImpl eventBus) {
            super(application);
            setKioskProvider(() -> eventBus);
        }

        @Override public EntitlementManager getEntitlementManager() { return null; }
        @Override public StoreManager getStore() { return null; }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return null; }
        @Override public KioskManager getKioskManager() { return null; }
        @Override public IssueStorage getStorage() { return null; }
        @Override public DownloadState getKioskSettings() { return null; }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }
}
