package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.kiosk.PurchaseState;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.SubscriptionCode;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseEmptyState;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionCodePurchaseState;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every content URL carries the app's default parameters, and the receipt of whatever unlocks the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueContentUrlBuilderImplTest {

    @Test
    public void anEntitledIssueIsFetchedWithTheEntitlementTokenAndAFreeOneWithoutReceipt() {
        Uri entitled = resolve(PurchaseEmptyState.INSTANCE);
        assertEquals("entitlement", entitled.getQueryParameter("providerType"));
        assertEquals("token-1", entitled.getQueryParameter("receipt"));
        assertEquals("device-1", entitled.getQueryParameter("deviceId"));
        assertEquals("/content/news-2.zip", entitled.getPath());

        Uri free = resolve(null);
        assertNull(free.getQueryParameter("providerType"));
        assertNull(free.getQueryParameter("receipt"));
        assertEquals("purple-demo", free.getQueryParameter("appId"));
    }

    @Test
    public void anIssueUnlockedBySubscriptionCodesSendsTheCodes() {
        Uri coded = resolve(SubscriptionCodePurchaseState.INSTANCE);
        assertEquals("subscriptionCode", coded.getQueryParameter("providerType"));
        assertEquals("AAA,BBB", coded.getQueryParameter("receipt"));
    }

    private static Uri resolve(final PurchaseState state) {
        StoreManager store = (StoreManager) Proxy.newProxyInstance(StoreManager.class.getClassLoader(),
                new Class<?>[]{StoreManager.class}, (proxy, method, args) -> {
                    if ("getPurchaseState".equals(method.getName())) {
                        return state;
                    } else if ("getCodes".equals(method.getName())) {
                        return new LinkedHashSet<>(Arrays.asList(new SubscriptionCode("AAA"), new SubscriptionCode("BBB")));
                    }
                    return null;
                });
        EntitlementManager entitlement = (EntitlementManager) Proxy.newProxyInstance(
                EntitlementManager.class.getClassLoader(), new Class<?>[]{EntitlementManager.class},
                (proxy, method, args) -> "getAccessToken".equals(method.getName()) ? "token-1" : null);
        AppContext device = (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(),
                new Class<?>[]{AppContext.class}, (proxy, method, args) ->
                        "getDeviceId".equals(method.getName()) ? "device-1" : null);
        ApiUrlBuilder urls = new ApiUrlBuilder(RuntimeEnvironment.getApplication(), "purple-demo", "android",
                ReleaseMode.TEST, "3.17.0", device);
        UriResolver resolver = new IssueContentUrlBuilderImpl(store, urls, null, entitlement);

        Issue issue = new Issue();
        issue.setId("news-2");
        issue.setPublicationId("news");
        Chapter bundle = new Chapter();
        bundle.setId("b-news-2");
        bundle.setUrl("http://localhost:8900/content/news-2.zip");
        return resolver.resolve(issue, bundle);
    }
}
