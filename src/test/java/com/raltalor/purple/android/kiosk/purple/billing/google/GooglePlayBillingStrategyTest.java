package com.raltalor.purple.android.kiosk.purple.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRecord;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseRequest;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType;
import com.raltalor.purple.android.app.purple.R;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingStrategyTest {

    private Application app;
    private InAppBillingStandIn playStore;
    private BillingServiceStrategy strategy;
    private final List<PurchaseRequest> purchases = new ArrayList<>();
    private final List<BillingServiceStrategy.BillingListener.FailureReason> failures = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        playStore = new InAppBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(), InAppBillingStandIn.COMPONENT, playStore);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as PurpleKioskModule.provideBillingServiceStrategy loads it
        strategy = app.getClassLoader().loadClass(app.getString(R.string.billing_service)).asSubclass(BillingServiceStrategy.class).getConstructor().newInstance();
        strategy.initialize(app, new BillingServiceStrategy.BillingListener() {
            @Override
            public void getPurchaseState(PurchaseRequest request) {
                purchases.add(request);
            }

            @Override
            public void onPurchaseFailed(String productId, FailureReason reason) {
                failures.add(reason);
            }
        });
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private void buyThroughPlayStore(String productId) {
        strategy.launchPurchase(activity, productId);
        shadowOf(Looper.getMainLooper()).idle();
        InAppBillingStandIn.BuyFlowResult result = playStore.finishBuyFlow();
        strategy.handleActivityResult(GooglePlayBilling.REQUEST_CODE_PURCHASE, result.resultCode, result.data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<PurchaseRecord> restore() {
        List<PurchaseRecord> records = new ArrayList<>();
        strategy.observePurchases().subscribe(records::add);
        shadowOf(Looper.getMainLooper()).idle();
        return records;
    }

    @Test
    public void buyingAnIssueThroughTheUnpaidStoreEndsWithoutPurchase() {
        buyThroughPlayStore("issue_1");

        assertTrue(purchases.isEmpty());
        assertEquals(Collections.singletonList(BillingServiceStrategy.BillingListener.FailureReason.CANCELLED), failures);
        assertTrue(restore().isEmpty());
        assertTrue(strategy.getLocalizedPrices("issue_1").isEmpty());
    }

    @Test
    public void aPurchaseTheTestApprovedIsReportedAndKeptAsReceipt() {
        playStore.approveNextPurchase();

        buyThroughPlayStore("issue_1");

        assertTrue(failures.isEmpty());
        assertEquals(1, purchases.size());
        assertEquals("issue_1", purchases.get(0).getProductId());
        assertEquals(PurchaseKind.INAPP, purchases.get(0).getKind());
        assertTrue(purchases.get(0).getReceipt().contains("\"productId\":\"issue_1\""));
        Map<String, String> receipt = strategy.getLocalizedPrices("issue_1");
        assertEquals("issue_1", receipt.get("productId"));
        assertTrue(receipt.containsKey("receipt") && receipt.containsKey("signature"));
        assertEquals("google", strategy.getStrategyName());
    }

    @Test
    public void restoreListsOwnedItemsWithTheirKind() {
        playStore.addOwnedPurchase("issue_2", "inapp");
        playStore.addOwnedPurchase("abo_year", "subs");

        List<PurchaseRecord> records = restore();

        assertEquals(2, records.size());
        assertEquals("issue_2", records.get(0).getProductId());
        assertEquals(PurchaseType.SINGLE_PURCHASE, records.get(0).getPurchaseType());
        assertEquals("abo_year", records.get(1).getProductId());
        assertEquals(PurchaseType.SUBSCRIPTION, records.get(1).getPurchaseType());
    }

    @Test
    public void storePricesComeFromTheSkuDetails() {
        playStore.addProduct("issue_1", "inapp", 2_990_000L, "EUR", "2,99 €");
        playStore.addProduct("abo_year", "subs", 49_990_000L, "EUR", "49,99 €");

        List<Map<String, BillingServiceStrategy.ProductDetails>> answers = new ArrayList<>();
        strategy.queryProductDetails(java.util.Arrays.asList("issue_1", "abo_year", "unknown")).subscribe(answer -> answers.add(answer));
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, BillingServiceStrategy.ProductDetails> prices = answers.get(0);
        assertEquals("2,99 €", prices.get("issue_1").getPriceFormatted());
        assertEquals(2.99, prices.get("issue_1").getPriceAmount(), 0.0001);
        assertEquals("EUR", prices.get("abo_year").getPriceCurrencyCode());
        assertNull(prices.get("unknown"));
    }

    @Test
    public void aResultForAnotherRequestIsIgnored() {
        strategy.launchPurchase(activity, "issue_1");
        shadowOf(Looper.getMainLooper()).idle();

        strategy.handleActivityResult(7, Activity.RESULT_CANCELED, new Intent());

        assertTrue(failures.isEmpty());
        assertTrue(purchases.isEmpty());
    }
}
