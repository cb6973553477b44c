package com.raltalor.purple.android.kiosk.purple.entitlement;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.EncryptedPersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBillingStrategy;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.purchase.PurplePurchaseModule;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionValidator;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import io.reactivex.Completable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.PresenterHostActivity;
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

/** The native login screen on the real entitlement manager, store and the backend's sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private PurpleEntitlementManager entitlementManager;
    private StoreManager store;
    private EntitlementFragment fragment;
    private int kioskSyncs;
    private Issue entitledIssue;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.getRoot()).start();
        backend.entitlements().addAccount("reader", "secret", Collections.singletonList("premium"),
                Collections.singletonList("news-3"), null);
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
            public boolean isConfigFeatureEnabled() {
                return false;
            }
        };
        SimplePersistentDataService preferences = new SimplePersistentDataService(app.getResources(),
                app.getSharedPreferences("kiosk", Context.MODE_PRIVATE));
        EncryptedPersistentDataService secure = new EncryptedPersistentDataService(app, preferences);
        secure.init("device-secret");
        KioskEventBusImpl eventBus = new KioskEventBusImpl();
        entitlementManager = EntitlementPresenterFactory.newPresenter(() -> config, () -> preferences, () -> retrofit,
                () -> retrofit.create(EntitlementAPI.class), () -> eventBus, () -> stub(AccountStore.class),
                () -> stub(MetadataManager.class));
        BillingServiceStrategy billing = new GooglePlayBillingStrategy();
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(app,
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        store = new PurplePurchaseModule().provideKioskPurchasesManager(app, config, billing,
                new SubscriptionValidator(billing, secure, connectivity, retrofit.create(SubscriptionAPI.class)),
                preferences, entitlementManager, eventBus);
        // the kiosk as the login screen uses it: a sync after the logout
        KioskManager kiosk = (KioskManager) Proxy.newProxyInstance(KioskManager.class.getClassLoader(),
                new Class<?>[]{KioskManager.class}, (proxy, method, args) -> method.getName().equals("sync")
                        ? Completable.fromAction(() -> kioskSyncs++) : null);
        AsyncOttoBus fragmentBus = new AsyncOttoBus("test");
        PresenterHostActivity.component = (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(
                PurpleKioskContextActivityComponent.class.getClassLoader(),
                new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getKioskAppConfig":
                            return config;
                        case "getKioskEventBus":
                            return eventBus;
                        case "inject":
                            if (args[0] instanceof EntitlementFragment) {
                                EntitlementFragment login = (EntitlementFragment) args[0];
                                KioskBaseFragmentMembersInjector.injectEventBus(login, fragmentBus);
                                EntitlementFragment_MembersInjector.injectPresenter(login, () -> new EntitlementPresenter(
                                        config, entitlementManager, store, kiosk, connectivity, null, null, null, eventBus));
                            }
                            return null;
                        default:
                            return null;
                    }
                });
        PresenterHostActivity activity = Robolectric.buildActivity(PresenterHostActivity.class).setup().get();
        fragment = EntitlementFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        entitledIssue = new Issue();
        entitledIssue.setId("news-3");
        entitledIssue.setLocked(true);
    }

    @After
    public void tearDown() {
        backend.stop();
        PresenterHostActivity.component = null;
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private void logIn(String username, String password) {
        ((EditText) view(R.id.edit_username)).setText(username);
        ((EditText) view(R.id.edit_password)).setText(password);
        view(R.id.btn_entitlement_login_logout).performClick();
        idle();
    }

    private AlertDialog dialog(String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void loggingInAndOutOnTheLoginScreen() {
        assertFalse(store.isExpired(entitledIssue));

        logIn("reader", "secret");

        assertTrue(entitlementManager.isLoggedIn());
        assertEquals("reader", ((TextView) view(R.id.txt_entitlement_username)).getText().toString());
        assertEquals("Log out", ((TextView) view(R.id.btn_entitlement_login_logout)).getText().toString());
        assertTrue("the account's issues are open", store.isExpired(entitledIssue));

        view(R.id.btn_entitlement_login_logout).performClick();
        dialog(LogoutDialogFragment.TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(entitlementManager.isLoggedIn());
        assertFalse(store.isExpired(entitledIssue));
        assertEquals("the kiosk sync removes the issues that lost their entitlement", 1, kioskSyncs);
        assertEquals("Log in", ((TextView) view(R.id.btn_entitlement_login_logout)).getText().toString());
    }

    @Test
    public void unknownCredentialsShowTheServersErrorAndLogNobodyIn() {
        logIn("reader", "guess");

        assertFalse(entitlementManager.isLoggedIn());
        AlertDialog error = dialog(ErrorDialogFragment.TAG);
        assertEquals("Login failed", ((TextView) error.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.entitlement_error_wrong_credentials),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(store.isExpired(entitledIssue));
    }
}
