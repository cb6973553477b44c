package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.kiosk.purple.BillingUnavailableDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragment;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Purchases from the launcher, against the backend stand-in and the Play Store stand-in (unpaid unless the test's own
 * call makes a purchase): a paid issue of "Daily" (no subscriptions: its price buys it in the Play Store) and one of
 * "Monthly", which its subscription unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartPurchaseTest {

    private static final String BUNDLE = "<contentBundle id=\"b-%s.zip\" version=\"1\" url=\"http://localhost:8900/weekly-2/content.zip\""
            + " contentLength=\"748\" numberOfPages=\"1\"/>";
    private static final String CATALOG = "<kiosk><publication publicationId=\"daily\" index=\"0\" version=\"1\"><displayName>Daily</displayName>"
            + "<issue issueId=\"daily-1\" index=\"1\" version=\"1\" pubDate=\"2024-02-01T08:00:00Z\" paid=\"true\"><displayName>Daily 1</displayName>"
            + "<product productId=\"daily.1\"/>" + String.format(BUNDLE, "daily-1") + "</issue></publication>"
            + "<publication publicationId=\"monthly\" index=\"1\" version=\"1\"><displayName>Monthly</displayName>"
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

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPaidIssueStaysLockedUnpaidAndTheStoreApprovedPurchaseUnlocksAndDownloadsIt() {
        PurpleKioskActivity kiosk = StartSupport.startKiosk();
        TextView control = control(kiosk, "Daily 1");
        StartSupport.waitFor(() -> "€1.99".contentEquals(control.getText()));
        ShadowActivity.IntentSenderRequest unpaid = buy(kiosk, control, null);
        assertEquals("€1.99", control.getText().toString());

        playStore.approveNextPurchase();
        buy(kiosk, control, unpaid);   // a second buy flow starts once the first one's result came back
        StartSupport.waitFor(() -> kiosk.getString(R.string.download).contentEquals(control.getText()));
        control.performClick();
        StartSupport.waitFor(() -> kiosk.getString(R.string.open_issue).contentEquals(control.getText()));
        assertTrue(server.getRequests().toString(), server.getRequests().stream()
                .anyMatch(request -> request.startsWith("/weekly-2/content.zip") && request.contains("receipt=")));
    }

    /** Taps the price and ends the Play Store's buy flow that it starts (not the previous one), handing its result back. */
    private ShadowActivity.IntentSenderRequest buy(PurpleKioskActivity kiosk, TextView control, ShadowActivity.IntentSenderRequest previous) {
        control.performClick();
        ShadowActivity shadow = shadowOf(kiosk);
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
        enable("entitlementEnabled");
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
        TextView control = control(kiosk, "Daily 1");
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
