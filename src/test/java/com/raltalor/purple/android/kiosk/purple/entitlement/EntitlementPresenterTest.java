package com.raltalor.purple.android.kiosk.purple.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.g.PresenterState;
import com.raltalor.purple.android.commons.persistence.EncryptedPersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBillingStrategy;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.purchase.PurplePurchaseModule;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionValidator;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement.LoginFailedEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.event.entitlement.LoginSuccessEvent;
import com.raltalor.purple.backend.KioskBackendServer;
import com.squareup.otto.Subscribe;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class EntitlementPresenterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private PurpleEntitlementManager entitlementManager;
    private StoreManager store;
    private EntitlementPresenter presenter;
    private final LoginScreen screen = new LoginScreen();
    private final List<Object> tracked = new ArrayList<>();
    private int kioskSyncs;
    private Issue entitledIssue;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.getRoot()).start();
        backend.entitlements().addAccount("reader", "secret", Collections.singletonList("premium"), Collections.singletonList("news-3"), null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(), InAppBillingStandIn.COMPONENT, new InAppBillingStandIn(app));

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
            public boolean isConfigFeatureEnabled() {
                return false;
            }
        };
        SimplePersistentDataService preferences = new SimplePersistentDataService(app.getResources(), app.getSharedPreferences("kiosk", Context.MODE_PRIVATE));
        EncryptedPersistentDataService secure = new EncryptedPersistentDataService(app, preferences);
        secure.init("device-secret");
        KioskEventBusImpl eventBus = new KioskEventBusImpl();
        eventBus.register(this);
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
        BillingServiceStrategy billing = new GooglePlayBillingStrategy();
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(app, (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        store = new PurplePurchaseModule().provideKioskPurchasesManager(app, config, billing,
                new SubscriptionValidator(billing, secure, connectivity, retrofit.create(SubscriptionAPI.class)), preferences, entitlementManager, eventBus);
        presenter = new EntitlementPresenter(config, entitlementManager, store, new Kiosk(), connectivity, null, null, null, eventBus);
        presenter.restoreState(new PresenterState());
        presenter.attachView(screen);

        entitledIssue = new Issue();
        entitledIssue.setId("news-3");
        entitledIssue.setLocked(true);
    }

    @After
    public void tearDown() {
        presenter.detachView();
        presenter.onDestroy();
        backend.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        tracked.add(event);
    }

    @Subscribe
    public void onLoginFailed(LoginFailedEvent event) {
        tracked.add(event);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggingInOnTheLoginScreenGrantsTheEntitledIssues() {
        assertFalse(store.isExpired(entitledIssue));
        screen.username = "reader";
        screen.password = "secret";

        presenter.handleLoginRequest();
        idle();

        assertTrue(entitlementManager.isEntitled());
        assertEquals("reader", screen.shownUsername);
        assertFalse(screen.progress);
        assertTrue("the entitlement's grants are in the store", store.isExpired(entitledIssue));
        assertTrue(tracked.get(0) instanceof LoginSuccessEvent);
    }

    @Test
    public void wrongCredentialsShowTheServersError() {
        screen.username = "reader";
        screen.password = "guess";

        presenter.handleLoginRequest();
        idle();

        assertFalse(entitlementManager.isLoggedIn());
        assertEquals(Integer.valueOf(2), screen.error.getErrorCode());
        assertTrue(tracked.get(0) instanceof LoginFailedEvent);
        assertFalse(store.isExpired(entitledIssue));
    }

    @Test
    public void logoutDropsTheEntitlementAndSyncsTheKiosk() {
        screen.username = "reader";
        screen.password = "secret";
        presenter.handleLoginRequest();
        idle();
        assertTrue(store.isExpired(entitledIssue));

        presenter.logout();
        idle();

        assertFalse(entitlementManager.isLoggedIn());
        assertFalse(store.isExpired(entitledIssue));
        assertEquals("the kiosk sync deletes the issues that lost their entitlement", 1, kioskSyncs);
        assertTrue(screen.passwordCleared);
    }

    /** The kiosk as the presenter sees it: only its sync is used. */
    private final class Kiosk implements KioskManager {
        @Override
        public String getKioskId() {
            return "kiosk";
        }

        @Override
        public Maybe<Issue> observeIssue(String id) {
            return Maybe.empty();
        }

        @Override
        public Single<Catalog> loadKiosk() {
            return Single.just(new Catalog());
        }

        @Override
        public Observable<Catalog> observeKiosk() {
            return Observable.empty();
        }

        @Override
        public Maybe<Publication> getIssueDetails(String id) {
            return Maybe.empty();
        }

        @Override
        public Completable sync() {
            return Completable.fromAction(() -> kioskSyncs++);
        }

        @Override
        public Completable deleteIssue(Publication publication) {
            return Completable.complete();
        }

        @Override
        public void addListener(Listener listener, boolean replay) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addListener(Listener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeListener(Listener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void refresh() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void updateProgress(String id, int progress) {
            throw new UnsupportedOperationException();
        }
    }

    /** The login screen: records what the presenter shows. */
    private static final class LoginScreen implements EntitlementFragmentView {
        String username;
        String password;
        String shownUsername;
        boolean progress;
        boolean passwordCleared;
        EntitlementException error;

        @Override public void setRegisterEnabled(boolean registerEnabled) { }
        @Override public void setLoginEnabled(boolean loginEnabled) { }
        @Override public void setLoginTextType(KioskEntitlementTextType loginTextType) { }
        @Override public void setLoginTextResId(int loginButtonTextResourceId) { }
        @Override public void setRegistrationTextType(KioskEntitlementTextType registrationTextType) { }
        @Override public void setRegistrationTextResId(int registrationTextResourceId) { }
        @Override public void setPasswordFieldVisible(boolean visible) { }
        @Override public void setUsername(String username) { shownUsername = username; }
        @Override public void setFieldVisibility(boolean showRegisterButton, boolean showRecoveryButton, boolean showActionButton) { }
        @Override public void setLogoVisible(boolean visible) { }
        @Override public void setBannerVisible(boolean visible) { }
        @Override public void setLoginButtonEnabled(boolean enabled) { }
        @Override public void showProgress() { progress = true; }
        @Override public void hideProgress() { progress = false; }
        @Override public void showLoginForm() { }
        @Override public void showLoggedInState() { }
        @Override public void showGenericError() { }
        @Override public void showError(EntitlementException ee) { error = ee; }
        @Override public boolean isActionEnabled(String featureKey) { return false; }
        @Override public String getUsername() { return username; }
        @Override public String getPassword() { return password; }
        @Override public void clearPassword() { passwordCleared = true; password = null; }
    }
}
