package com.raltalor.purple.android.kiosk.purple.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.EncryptedPersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRequest;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBillingStrategy;
import com.raltalor.purple.android.kiosk.purple.model.domain.Receipt;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.backend.KioskBackendServer;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class SubscriptionValidatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private InAppBillingStandIn playStore;
    private BillingServiceStrategy billing;
    private SubscriptionValidator validator;
    private ConnectivityManager connectivityManager;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.getRoot()).start();
        playStore = new InAppBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(), InAppBillingStandIn.COMPONENT, playStore);
        billing = new GooglePlayBillingStrategy();
        billing.initialize(app, new BillingServiceStrategy.BillingListener() {
            @Override
            public void getPurchaseState(PurchaseRequest request) {
            }

            @Override
            public void onPurchaseFailed(String productId, FailureReason reason) {
            }
        });
        SubscriptionAPI api = new Retrofit.Builder()
                .baseUrl(backend.url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(SubscriptionAPI.class);
        SimplePersistentDataService plain = new SimplePersistentDataService(app.getResources(), app.getSharedPreferences("app_settings", Context.MODE_PRIVATE));
        EncryptedPersistentDataService secure = new EncryptedPersistentDataService(app, plain);
        secure.init("device-secret");
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        validator = new SubscriptionValidator(billing, secure, new ConnectivityServiceImpl(app, connectivityManager), api);
    }

    @After
    public void tearDown() {
        backend.stop();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static SubscriptionApi.ReceiptRequest codes(String csv) {
        Map<String, String> data = new HashMap<>();
        data.put("receipt", csv);
        return new SubscriptionApi.ReceiptRequest(data, "subscriptionCode");
    }

    private Throwable error(io.reactivex.Single<?> single) {
        return single.ignoreElement().blockingGet();
    }

    @Test
    public void codesAreVerifiedByTheBackendAndUnknownCodesComeBackInvalid() {
        backend.entitlements().addCode("ABO-2024", Collections.singletonList("news-1"), Collections.singletonList("news"));

        Receipt receipt = validator.verify("subscriptionCode", codes("ABO-2024,NOPE")).blockingGet().body();

        assertEquals(Collections.singletonList("news-1"), receipt.getIssueIds());
        assertEquals(Collections.singletonList("news"), receipt.getProductIds());
        assertEquals("NOPE", receipt.getInvalidCodes());
        assertEquals("news-1", validator.getReceipt("subscriptionCode").getIssueIds().get(0));
    }

    @Test
    public void aStoreSubscriptionIsVerifiedWithThePurchaseDataTheStoreKeeps() {
        backend.entitlements().addStoreProduct("abo_year", null, Collections.singletonList("news"));
        playStore.addOwnedPurchase("abo_year", "subs");
        billing.observePurchases().subscribe();
        shadowOf(Looper.getMainLooper()).idle();

        Receipt receipt = validator.verifySubscription("abo_year").blockingGet().body();

        assertEquals(Collections.singletonList("news"), receipt.getProductIds());
    }

    @Test
    public void receiptsTheBackendDoesNotKnowAreRejected() {
        playStore.addOwnedPurchase("abo_month", "subs");
        billing.observePurchases().subscribe();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(error(validator.verifySubscription("abo_month")) instanceof SubscriptionErrors.RejectedException);
        // nothing bought in the store: nothing to send
        assertTrue(error(validator.verifySubscription("abo_year")) instanceof SubscriptionErrors.RejectedException);
        Map<String, String> data = new HashMap<>();
        data.put("receipt", "not-a-token");
        assertTrue(error(validator.verify("entitlement", new SubscriptionApi.ReceiptRequest(data, "entitlement"))) instanceof SubscriptionErrors.RejectedException);
        assertNull(validator.getReceipt("entitlement"));
    }

    @Test
    public void offlineTheLastVerifiedReceiptAnswers() {
        backend.entitlements().addCode("ABO-2024", Arrays.asList("news-1", "news-2"), null);
        validator.verify("subscriptionCode", codes("ABO-2024")).blockingGet();
        int requests = backend.getRequests().size();

        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        List<String> issues = validator.verify("subscriptionCode", codes("ABO-2024")).blockingGet().body().getIssueIds();

        assertEquals(Arrays.asList("news-1", "news-2"), issues);
        assertEquals(requests, backend.getRequests().size());
    }
}
