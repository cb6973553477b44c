package com.raltalor.purple.android.kiosk.purple.subscriptions;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.PresenterHostActivity;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestStore;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBilling;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseManager;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The subscriptions list on the real store ({@link PurchaseManager}) with the Play Store billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private InAppBillingStandIn playStore;
    private PurchaseManager store;
    private Catalog catalog;
    private SubscriptionsFragment fragment;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.trampolineRx();
        backend = new KioskBackendServer(folder.getRoot()).start();
        KioskAppConfig config = new KioskAppConfig(RuntimeEnvironment.getApplication(), null);
        TestStore stack = new TestStore(backend, config);
        playStore = stack.playStore;
        playStore.addProduct("abo_month", "subs", 4_990_000L, "EUR", "4,99 €");
        playStore.addProduct("abo_year", "subs", 49_990_000L, "EUR", "49,99 €");
        store = stack.store;
        catalog = catalog();
        // the kiosk as it stands after a sync of this catalog
        KioskManagerImpl kiosk = new KioskManagerImpl(stack.app, stack.kiosk, stub(MenuManager.class),
                stub(IssueStorage.class), stack.connectivity, null, null, null, store, stack.preferences, config,
                stack.entitlement, stub(ActionUrlManager.class), null, null, null, null, null) {
            @Override
            public Single<Catalog> loadKiosk() {
                return Single.just(catalog);
            }
        };
        AsyncOttoBus fragmentBus = new AsyncOttoBus("test");
        // the catalog's subscriptions have no thumbnails to build URLs for
        PresenterHostActivity.component = KioskTestSupport.component(config, stack.eventBus, injected -> {
            if (injected instanceof SubscriptionsFragment) {
                SubscriptionsFragment subscriptions = (SubscriptionsFragment) injected;
                KioskBaseFragmentMembersInjector.injectEventBus(subscriptions, fragmentBus);
                SubscriptionsFragmentMembersInjector.injectImageUrlBuilder(subscriptions, null);
                SubscriptionsFragmentMembersInjector.injectPurchaseManager(subscriptions, store);
                SubscriptionsFragmentMembersInjector.injectConnectivityMonitor(subscriptions, stack.connectivity);
                SubscriptionsFragmentMembersInjector.injectSubscriptionRepository(subscriptions, kiosk);
            }
        });
        fragment = KioskTestSupport.show((SubscriptionsFragment) SubscriptionsFragment.newInstance(null));
    }

    @After
    public void tearDown() {
        backend.stop();
        PresenterHostActivity.component = null;
        KioskTestSupport.resetRx();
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
}
