package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.g.Presenter;
import com.raltalor.purple.android.commons.g.PresenterRegistry;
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
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBillingStrategy;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment_MembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenter;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.purchase.PurplePurchaseModule;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionValidator;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragmentInjector;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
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

/** The payment options screen, stacking the login, the subscriptions and the codes on the real store and login. */
@RunWith(RobolectricTestRunner.class)
public class KioskPaymentOptionsFragmentTest {

    private static PurpleKioskContextActivityComponent component;

    /** A kiosk screen that hosts the payment options and keeps the screens' presenters. */
    public static class HostActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent, PresenterRegistry {
        private final Map<Long, Presenter<?>> presenters = new HashMap<>();
        private long nextIndex;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return component;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Presenter<?>> T getPresenter(long index) {
            return (T) presenters.get(index);
        }

        @Override
        public void putPresenter(long index, Presenter<?> presenter) {
            presenters.put(index, presenter);
        }

        @Override
        public long nextIndex() {
            return nextIndex++;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private boolean entitlementHiddenForSubscriptions;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        backend = new KioskBackendServer(folder.getRoot()).start();
    }

    @After
    public void tearDown() {
        backend.stop();
        component = null;
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private FragmentManager showPaymentOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(),
                InAppBillingStandIn.COMPONENT, new InAppBillingStandIn(app));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backend.url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        KioskAppConfig config = new KioskAppConfig(app, null) {
            @Override
            public boolean isEntitlementEnabled() {
                return true;
            }

            @Override
            public boolean isSubscriptionsEntitlementHidden() {
                return entitlementHiddenForSubscriptions;
            }

            @Override
            public boolean isCouponsEnabled() {
                return true;
            }
        };
        SimplePersistentDataService preferences = new SimplePersistentDataService(app.getResources(),
                app.getSharedPreferences("kiosk", Context.MODE_PRIVATE));
        EncryptedPersistentDataService secure = new EncryptedPersistentDataService(app, preferences);
        secure.init("device-secret");
        KioskEventBusImpl eventBus = new KioskEventBusImpl();
        EntitlementManager entitlement = EntitlementPresenterFactory.newPresenter(() -> config, () -> preferences,
                () -> retrofit, () -> retrofit.create(EntitlementAPI.class), () -> eventBus,
                () -> stub(AccountStore.class), () -> stub(MetadataManager.class));
        BillingServiceStrategy billing = new GooglePlayBillingStrategy();
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(app,
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        StoreManager store = new PurplePurchaseModule().provideKioskPurchasesManager(app, config, billing,
                new SubscriptionValidator(billing, secure, connectivity, retrofit.create(SubscriptionAPI.class)),
                preferences, entitlement, eventBus);
        // the kiosk as it stands after a sync of an empty catalog
        KioskManagerImpl kiosk = new KioskManagerImpl(app, new Kiosk(app, eventBus), stub(MenuManager.class),
                stub(IssueStorage.class), connectivity, null, null, null, store, preferences, config, entitlement,
                stub(ActionUrlManager.class), null, null, null, null, null) {
            @Override
            public Single<Catalog> loadKiosk() {
                return Single.just(new Catalog());
            }
        };
        AsyncOttoBus fragmentBus = new AsyncOttoBus("test");
        component = (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(
                PurpleKioskContextActivityComponent.class.getClassLoader(),
                new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getKioskAppConfig")) {
                        return config;
                    } else if (method.getName().equals("getKioskEventBus")) {
                        return eventBus;
                    } else if (args == null || !(args[0] instanceof KioskBaseFragment)) {
                        return null;
                    }
                    KioskBaseFragmentMembersInjector.injectEventBus((KioskBaseFragment) args[0], fragmentBus);
                    if (args[0] instanceof KioskPaymentOptionsFragment) {
                        KioskPaymentOptionsFragmentMembersInjector.setViewModel((KioskPaymentOptionsFragment) args[0], config);
                        KioskPaymentOptionsFragmentMembersInjector.setKioskManager((KioskPaymentOptionsFragment) args[0], kiosk);
                    } else if (args[0] instanceof EntitlementFragment) {
                        EntitlementFragment_MembersInjector.injectPresenter((EntitlementFragment) args[0], () ->
                                new EntitlementPresenter(config, entitlement, store, kiosk, connectivity, null, null, null, eventBus));
                    } else if (args[0] instanceof SubscriptionsFragment) {
                        SubscriptionsFragmentMembersInjector.injectPurchaseManager((SubscriptionsFragment) args[0], store);
                        SubscriptionsFragmentMembersInjector.injectConnectivityMonitor((SubscriptionsFragment) args[0], connectivity);
                        SubscriptionsFragmentMembersInjector.injectSubscriptionRepository((SubscriptionsFragment) args[0], kiosk);
                    } else if (args[0] instanceof SubscriptionCodesFragment) {
                        SubscriptionCodesFragmentInjector.injectSubscriptionRepository((SubscriptionCodesFragment) args[0], kiosk);
                        SubscriptionCodesFragmentInjector.injectKioskSettings((SubscriptionCodesFragment) args[0], config);
                        SubscriptionCodesFragmentInjector.injectKioskManager((SubscriptionCodesFragment) args[0], store);
                        SubscriptionCodesFragmentInjector.injectConnectivityMonitor((SubscriptionCodesFragment) args[0], connectivity);
                    }
                    return null;
                });
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        KioskPaymentOptionsFragment options = KioskPaymentOptionsFragment.create();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, options).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return options.getChildFragmentManager();
    }

    @Test
    public void thePaymentOptionsStackTheLoginTheSubscriptionsAndTheCodes() throws Exception {
        FragmentManager children = showPaymentOptions();

        assertTrue(children.findFragmentById(R.id.container_entitlement_fragment) instanceof EntitlementFragment);
        assertTrue(children.findFragmentById(R.id.container_subscriptions_fragment) instanceof SubscriptionsFragment);
        assertTrue(children.findFragmentById(R.id.container_subscription_codes_fragment) instanceof SubscriptionCodesFragment);
        View login = children.findFragmentById(R.id.container_entitlement_fragment).getView();
        assertEquals(View.VISIBLE, ((View) login.getParent()).getVisibility());
    }

    @Test
    public void whenTheEntitlementIsHiddenForSubscriptionsNoLoginIsOffered() throws Exception {
        entitlementHiddenForSubscriptions = true;

        FragmentManager children = showPaymentOptions();

        assertNull(children.findFragmentById(R.id.container_entitlement_fragment));
        assertTrue(children.findFragmentById(R.id.container_subscriptions_fragment) instanceof SubscriptionsFragment);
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
