package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.StoreBridge;
import com.raltalor.purple.android.kiosk.purple.BillingUnavailableDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeDuplicateDialogFragment;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeInvalidDialogFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseIssueFragment;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Purchases from the launcher, against the backend stand-in (its accounts, codes and store products added here) and
 * the Play Store stand-in (unpaid unless the test's own call makes a purchase): a paid issue of "Daily" (no
 * subscriptions: its price buys it in the Play Store) and one of "Monthly", which its subscription, a code or an
 * account's grant unlocks; without the Play Store the buy says that billing is unavailable.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartPurchaseTest {

    private static final String BUNDLE = "<contentBundle id=\"b-%s.zip\" version=\"1\" url=\"http://localhost:8900/weekly-2/content.zip\""
            + " contentLength=\"748\" numberOfPages=\"1\"/>";
    private static final String CATALOG = "<kiosk><publication publicationId=\"daily\" index=\"0\" version=\"1\"><displayName>Daily</displayName>"
            + "<issue issueId=\"daily-1\" index=\"1\" version=\"1\" pubDate=\"2024-02-01T08:00:00Z\" paid=\"true\"><displayName>Daily 1</displayName>"
            + "<product productId=\"daily.1\"/>" + String.format(BUNDLE, "daily-1") + "</issue></publication>"
            + "<publication publicationId=\"monthly\" index=\"1\" version=\"1\" currentIssueId=\"monthly-1\"><displayName>Monthly</displayName>"
            + "<subscription subscriptionId=\"monthly-abo\" duration=\"P1M\" index=\"0\"><product productId=\"monthly.abo\"/></subscription>"
            + "<issue issueId=\"monthly-1\" index=\"1\" version=\"1\" pubDate=\"2024-01-01T08:00:00Z\" paid=\"true\"><displayName>Monthly 1</displayName>"
            + "<product productId=\"monthly.1\"/>" + String.format(BUNDLE, "monthly-1") + "</issue></publication></kiosk>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final InAppBillingStandIn playStore = new InAppBillingStandIn(app);
    private KioskBackendServer server;

    @Before
    public void setUp() throws Exception {
        File served = StartSupport.copySampleFolder(folder.getRoot());
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), CATALOG.getBytes(StandardCharsets.UTF_8));
        server = StartSupport.startBackend(served);
        playStore.addProduct("daily.1", "inapp", 1990000, "EUR", "€1.99");
        playStore.addProduct("monthly.abo", "subs", 4990000, "EUR", "€4.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(),
                InAppBillingStandIn.COMPONENT, playStore);
    }

    @BeforeClass
    public static void newProcess() throws ReflectiveOperationException {
        StartSupport.newProcess();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop();
        StartSupport.newProcess();
    }

    @Test
    public void aPaidIssueStaysLockedUnpaidAndTheStoreApprovedPurchaseUnlocksAndDownloadsIt() {
        PurpleKioskActivity kiosk = StartSupport.startKiosk();
        TextView price = control(kiosk, "Daily 1");
        StartSupport.waitFor(() -> "€1.99".contentEquals(price.getText()));
        price.performClick();   // the purchase screen, with the issue's price among the payment options
        StartSupport.waitFor(() -> purchaseScreen(kiosk, R.id.btn_issue_control) != null && "€1.99".equals(issueControl(kiosk)));
        TextView control = (TextView) purchaseScreen(kiosk, R.id.btn_issue_control);
        ShadowActivity.IntentSenderRequest unpaid = buy(kiosk, control::performClick, null);
        assertEquals("€1.99", control.getText().toString());

        playStore.approveNextPurchase();
        buy(kiosk, control::performClick, unpaid);   // a second buy flow starts once the first one's result came back
        StartSupport.waitFor(() -> kiosk.getString(R.string.download).contentEquals(control.getText()));
        control.performClick();
        StartSupport.waitFor(() -> kiosk.getString(R.string.open_issue).contentEquals(control.getText()));
        assertTrue(server.getRequests().toString(), server.getRequests().stream()
                .anyMatch(request -> request.startsWith("/weekly-2/content.zip") && request.contains("receipt=")));
    }

    @Test
    public void aStorefrontPageLinkedInTheSideMenuBuysThroughTheKiosksStore_UnpaidTheIssueStaysLocked() throws Exception {
        AppStartTest.serveShopLink(folder.getRoot());
        PurpleKioskActivity kiosk = StartSupport.startKiosk();
        TextView price = control(kiosk, "Daily 1");
        StartSupport.waitFor(() -> "€1.99".contentEquals(price.getText()));
        InAppBrowserActivity browser = AppStartTest.openMenuLink(kiosk, "Shop").get();
        PurpleWebView page = AppStartTest.page(browser);
        StoreBridge store = (StoreBridge) shadowOf(page).getJavascriptInterface(PurpleWebView.STORE_INTERFACE);

        ShadowActivity.IntentSenderRequest unpaid = buy(browser, () -> store.purchase("p1", "daily.1"), null);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript()
                .startsWith("window.purple.store._onPurchaseFinished(\"p1\", {\"success\":false"));
        assertEquals("€1.99", price.getText().toString());

        playStore.approveNextPurchase();
        buy(browser, () -> store.purchase("p2", "daily.1"), unpaid);
        StartSupport.waitFor(() -> kiosk.getString(R.string.download).contentEquals(price.getText()));
        assertEquals("window.purple.store._onPurchaseFinished(\"p2\", {\"success\":true});", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(kiosk.getString(R.string.download), price.getText().toString());
    }

    /** Starts a buy (a price's tap) and ends the Play Store's buy flow that it starts (not the previous one), handing its result back. */
    private ShadowActivity.IntentSenderRequest buy(Activity activity, Runnable start, ShadowActivity.IntentSenderRequest previous) {
        start.run();
        ShadowActivity shadow = shadowOf(activity);
        StartSupport.waitFor(() -> shadow.getLastIntentSenderRequest() != null && shadow.getLastIntentSenderRequest() != previous);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        assertNotSame("no buy flow started", previous, request);
        InAppBillingStandIn.BuyFlowResult result = playStore.finishBuyFlow();
        shadow.callOnActivityResult(request.requestCode, result.resultCode, result.data);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    @Test
    public void anOwnedSubscriptionRestoredAtTheStartUnlocksItsIssues() {
        playStore.addOwnedPurchase("monthly.abo", "subs");
        server.entitlements().addStoreProduct("monthly.abo", Collections.singletonList("monthly-1"), null);
        PurpleKioskActivity kiosk = StartSupport.startKiosk();

        TextView monthly = control(kiosk, "Monthly 1");
        StartSupport.waitFor(() -> kiosk.getString(R.string.download).contentEquals(monthly.getText()));
        assertEquals(kiosk.getString(R.string.download), monthly.getText().toString());
        assertTrue(((PurpleApplication) app).getKioskApplication().getStore().isSubscribed("monthly.abo"));
    }

    @Test
    public void theGrantsOfTheAccountLoggedInAtTheStartUnlockItsIssues() throws Exception {
        server.entitlements().addAccount("reader", "secret", Collections.singletonList("subscriber"),
                Collections.singletonList("monthly-1"), null);
        enable("entitlementAppStartLoginEnabled");   // the start asks for the login
        PurpleKioskActivity kiosk = StartSupport.startKiosk();
        StartSupport.waitFor(() -> StartSupport.find(kiosk.getSupportFragmentManager(), KioskEntitlementLoginFragment.class) != null);
        View login = StartSupport.find(kiosk.getSupportFragmentManager(), KioskEntitlementLoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.edit_username)).setText("reader");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret");
        login.findViewById(R.id.btn_entitlement_login_logout).performClick();

        TextView monthly = control(kiosk, "Monthly 1");
        StartSupport.waitFor(() -> kiosk.getString(R.string.download).contentEquals(monthly.getText()));
        assertEquals(kiosk.getString(R.string.download), monthly.getText().toString());
    }

    @Test
    public void anApprovedSubscriptionShowsSubscribedAndUnlocksItsIssues() {
        server.entitlements().addStoreProduct("monthly.abo", Collections.singletonList("monthly-1"), null);
        PurpleKioskActivity kiosk = StartSupport.startKiosk();
        control(kiosk, "Monthly 1").performClick();   // the purchase screen, with the publication's subscription
        StartSupport.waitFor(() -> purchaseScreen(kiosk, R.id.container_subscriptions) != null
                && purchaseScreen(kiosk, R.id.container_subscriptions).findViewWithTag("monthly.abo") != null);

        playStore.approveNextPurchase();
        buy(kiosk, purchaseScreen(kiosk, R.id.container_subscriptions).findViewWithTag("monthly.abo")
                .findViewById(R.id.btn_subscription_purchase)::performClick, null);
        StartSupport.waitFor(() -> kiosk.getString(R.string.download).contentEquals(issueControl(kiosk)));
        assertEquals(kiosk.getString(R.string.download), issueControl(kiosk));
        assertTrue(((PurpleApplication) app).getKioskApplication().getStore().isSubscribed("monthly.abo"));
    }

    @Test
    public void aValidCodeIsListedAndUnlocksWhileAnInvalidOrARepeatedOneShowsItsDialog() {
        server.entitlements().addCode("PRINT-2024", Collections.singletonList("daily-1"), null);
        PurpleKioskActivity kiosk = StartSupport.startKiosk();
        TextView price = control(kiosk, "Daily 1");
        StartSupport.waitFor(() -> "€1.99".contentEquals(price.getText()));
        price.performClick();   // the purchase screen, with the codes among the payment options
        StartSupport.waitFor(() -> purchaseScreen(kiosk, R.id.edit_subscription_code) != null);

        enterCode(kiosk, "nope", SubscriptionCodeInvalidDialogFragment.class);
        enterCode(kiosk, "print-2024", null);
        ViewGroup codes = (ViewGroup) purchaseScreen(kiosk, R.id.container_subscription_codes_list);
        StartSupport.waitFor(() -> codes.getChildCount() == 1
                && kiosk.getString(R.string.download).contentEquals(issueControl(kiosk)));
        assertEquals("PRINT-2024", ((TextView) codes.getChildAt(0).findViewById(R.id.txt_subscription_code)).getText().toString());
        assertEquals(kiosk.getString(R.string.download), issueControl(kiosk));
        enterCode(kiosk, "PRINT-2024", SubscriptionCodeDuplicateDialogFragment.class);
    }

    /** The view of the open purchase screen (or of its payment options) with the id. */
    private static View purchaseScreen(PurpleKioskActivity kiosk, int id) {
        Fragment screen = StartSupport.find(kiosk.getSupportFragmentManager(), PurchaseIssueFragment.class);
        return screen == null || screen.getView() == null ? null : screen.getView().findViewById(id);
    }

    /** The text of the purchase screen's issue button. */
    private static String issueControl(PurpleKioskActivity kiosk) {
        return ((TextView) purchaseScreen(kiosk, R.id.btn_issue_control)).getText().toString();
    }

    /** Adds the code on the purchase screen; with a dialog, waits for that dialog. */
    private static void enterCode(PurpleKioskActivity kiosk, String code, Class<?> dialog) {
        ((TextView) purchaseScreen(kiosk, R.id.edit_subscription_code)).setText(code);
        purchaseScreen(kiosk, R.id.btn_add_subscription_code).performClick();
        if (dialog != null) {
            StartSupport.waitFor(() -> StartSupport.find(kiosk.getSupportFragmentManager(), dialog) != null);
            assertNotNull(dialog.getSimpleName(), StartSupport.find(kiosk.getSupportFragmentManager(), dialog));
        }
    }

    /** Switches on a flag of the kiosk's configuration (off as shipped). */
    private void enable(String flag) throws ReflectiveOperationException {
        Field field = KioskAppConfig.class.getDeclaredField(flag);
        field.setAccessible(true);
        field.set(((PurpleKioskContext) ((PurpleApplication) app).getKioskApplication()).getAppConfig(), true);
    }

    @Test
    public void withoutThePlayStoreTheBuyShowsThatBillingIsUnavailable() {
        StartSupport.withoutPlayStore();
        PurpleKioskActivity kiosk = StartSupport.startKiosk();
        control(kiosk, "Daily 1").performClick();   // the purchase screen
        StartSupport.waitFor(() -> purchaseScreen(kiosk, R.id.btn_issue_control) != null);
        TextView control = (TextView) purchaseScreen(kiosk, R.id.btn_issue_control);
        control.performClick();

        StartSupport.waitFor(() -> StartSupport.find(kiosk.getSupportFragmentManager(), BillingUnavailableDialogFragment.class) != null);
        assertNotNull(StartSupport.find(kiosk.getSupportFragmentManager(), BillingUnavailableDialogFragment.class));
        assertEquals(kiosk.getString(R.string.purchase), control.getText().toString());
    }

    /** The control button of the issue's cell, once the kiosk shows it. */
    private static TextView control(PurpleKioskActivity kiosk, String title) {
        StartSupport.waitFor(() -> StartSupport.issueCell(kiosk.getWindow().getDecorView(), title) != null);
        return StartSupport.issueCell(kiosk.getWindow().getDecorView(), title).findViewById(R.id.btn_issue_control);
    }
}
