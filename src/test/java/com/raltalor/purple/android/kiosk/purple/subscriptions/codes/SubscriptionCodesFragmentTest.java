package com.raltalor.purple.android.kiosk.purple.subscriptions.codes;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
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
import com.raltalor.purple.android.kiosk.purple.DeleteSubscriptionCodeDialogFragment;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeDuplicateDialogFragment;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeInvalidDialogFragment;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseManager;
import com.raltalor.purple.android.kiosk.purple.purchase.PurplePurchaseModule;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionValidator;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import java.lang.reflect.Proxy;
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

/** The subscription codes screen on the real store ({@link PurchaseManager}) and the backend's code verification. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCodesFragmentTest {

    private static PurpleKioskContextActivityComponent component;

    /** A kiosk screen that hosts the codes fragment, as the payment options screen does. */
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
    private PurchaseManager store;
    private SubscriptionCodesFragment fragment;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.getRoot()).start();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(backend.url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        KioskAppConfig config = new KioskAppConfig(app, null) {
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
        BillingServiceStrategy billing = app.getClassLoader().loadClass(app.getString(R.string.billing_service))
                .asSubclass(BillingServiceStrategy.class).getConstructor().newInstance();
        ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(app,
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        SubscriptionValidator validator = new SubscriptionValidator(billing, secure, connectivity,
                retrofit.create(SubscriptionAPI.class));
        store = (PurchaseManager) new PurplePurchaseModule().provideKioskPurchasesManager(app, config, billing,
                validator, preferences, entitlement, eventBus);
        KioskManagerImpl kiosk = new KioskManagerImpl(app, new Kiosk(app, eventBus), stub(MenuManager.class),
                stub(IssueStorage.class), connectivity, null, null, null, store, preferences, config, entitlement,
                stub(ActionUrlManager.class), null, null, null, null, null);
        AsyncOttoBus fragmentBus = new AsyncOttoBus("test");
        component = (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(
                PurpleKioskContextActivityComponent.class.getClassLoader(),
                new Class<?>[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof SubscriptionCodesFragment) {
                        SubscriptionCodesFragment codes = (SubscriptionCodesFragment) args[0];
                        KioskBaseFragmentMembersInjector.injectEventBus(codes, fragmentBus);
                        SubscriptionCodesFragmentInjector.injectKioskManagerImpl(codes, kiosk);
                        SubscriptionCodesFragmentInjector.injectKioskAppConfig(codes, config);
                        SubscriptionCodesFragmentInjector.injectStoreManager(codes, store);
                        SubscriptionCodesFragmentInjector.injectConnectivityMonitor(codes, connectivity);
                    }
                    return null;
                });
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragment = SubscriptionCodesFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        backend.stop();
        component = null;
    }

    private void enter(String code) {
        ((EditText) fragment.getView().findViewById(R.id.edit_subscription_code)).setText(code);
        fragment.getView().findViewById(R.id.btn_add_subscription_code).performClick();
    }

    private ViewGroup codeList() {
        return fragment.getView().findViewById(R.id.container_subscription_codes_list);
    }

    private AlertDialog dialog(String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private String message(AlertDialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void aCodeTheBackendKnowsIsAddedListedAndRemoved() {
        backend.entitlements().addCode("PRINT-2024", Collections.singletonList("news-2"), null);

        enter("print-2024");
        idleUntil(() -> codeList().getChildCount() == 1);

        View row = codeList().getChildAt(0);
        assertEquals("PRINT-2024", ((TextView) row.findViewById(R.id.txt_subscription_code)).getText().toString());
        assertEquals(View.VISIBLE, codeList().getVisibility());
        assertEquals("PRINT-2024", store.getCodes().iterator().next().getCode());
        assertEquals("", ((EditText) fragment.getView().findViewById(R.id.edit_subscription_code)).getText().toString());

        row.findViewById(R.id.btn_delete_subscription_code).performClick();
        AlertDialog confirm = dialog(DeleteSubscriptionCodeDialogFragment.TAG);
        assertEquals("Delete the code PRINT-2024?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> store.getCodes().isEmpty());

        assertEquals(0, codeList().getChildCount());
        assertEquals(View.GONE, codeList().getVisibility());
    }

    @Test
    public void aCodeTheBackendDoesNotKnowShowsTheInvalidDialogAndIsNotKept() {
        enter("nope");
        idleUntil(() -> dialog(SubscriptionCodeInvalidDialogFragment.TAG) != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_subscription_code_invalid_message),
                message(dialog(SubscriptionCodeInvalidDialogFragment.TAG)));
        assertTrue(store.getCodes().isEmpty());
        assertEquals(0, codeList().getChildCount());
    }

    @Test
    public void aCodeAddedTwiceShowsTheDuplicateDialogWithoutAskingAgain() {
        backend.entitlements().addCode("PRINT-2024", Collections.singletonList("news-2"), null);
        enter("PRINT-2024");
        idleUntil(() -> codeList().getChildCount() == 1);
        assertNull(dialog(SubscriptionCodeDuplicateDialogFragment.TAG));

        enter("print-2024");

        AlertDialog duplicate = dialog(SubscriptionCodeDuplicateDialogFragment.TAG);
        assertNotNull(duplicate);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subscription_code_duplicate), message(duplicate));
        assertEquals(1, store.getCodes().size());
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
