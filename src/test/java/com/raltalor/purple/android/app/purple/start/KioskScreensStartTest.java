package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.kiosk.purple.IssueCleanupInfoDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskIssuesRecyclerView;
import com.raltalor.purple.android.kiosk.purple.KioskPaymentOptionsFragment;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseIssueFragment;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kiosk's own screens that it opens over the kiosk activity, reached as a user reaches them: the app started from
 * the launcher against the backend stand-in, taps in {@link PurpleKioskActivity}.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskScreensStartTest {

    /** A weekly with a monthly subscription; its issues follow. */
    private static final String WEEKLY = "<publication publicationId=\"weekly\" index=\"0\" version=\"1\" currentIssueId=\"weekly-9\">"
            + "<displayName>Purple Weekly</displayName><subscription subscriptionId=\"weekly-monthly\" duration=\"P1M\" index=\"0\""
            + " unlocksAllContentDuringPeriod=\"true\"><displayName>Monthly</displayName><product productId=\"weekly.monthly\"/>"
            + "</subscription>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final InAppBillingStandIn playStore = new InAppBillingStandIn(app);
    private KioskBackendServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(),
                InAppBillingStandIn.COMPONENT, playStore);
        server = StartSupport.startBackend(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Issue weekly-n of the catalog, with more attributes and elements; its package weekly-n.zip (4 bytes) is served. */
    private String issue(int n, String attributes, String elements) throws Exception {
        Files.write(new File(folder.getRoot(), "weekly-" + n + ".zip").toPath(), new byte[]{1, 2, 3, (byte) n});
        return "<issue issueId=\"weekly-" + n + "\" index=\"" + n + "\" version=\"1\" pubDate=\"2024-0" + n + "-01T08:00:00Z\""
                + attributes + "><displayName>Purple Weekly " + n + "/2024</displayName>" + elements
                + "<contentBundle id=\"b-weekly-" + n + "\" version=\"1\" url=\"" + server.url() + "weekly-" + n + ".zip\" contentLength=\"4\""
                + " numberOfPages=\"1\"/></issue>";
    }

    private void serve(String... publications) throws Exception {
        Files.write(new File(folder.getRoot(), KioskBackendServer.CATALOG_FILE).toPath(),
                ("<kiosk>" + String.join("", publications) + "</kiosk>").getBytes(StandardCharsets.UTF_8));
    }

    /** From the launcher to the kiosk showing the text. */
    private static PurpleKioskActivity startKiosk(String shown) {
        PurpleKioskActivity kiosk = StartSupport.startKiosk();
        StartSupport.waitFor(() -> StartSupport.texts(kiosk).contains(shown));
        assertTrue(StartSupport.texts(kiosk).toString(), StartSupport.texts(kiosk).contains(shown));
        return kiosk;
    }

    private static Fragment content(PurpleKioskActivity kiosk) {
        return kiosk.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void thePriceOfAPaidIssueOpensItsPurchaseScreenWithTitlePriceAndPaymentOptions() throws Exception {
        playStore.addProduct("weekly.9", "inapp", 2_990_000L, "EUR", "2,99 €");
        playStore.addProduct("weekly.monthly", "subs", 9_990_000L, "EUR", "9,99 €");
        serve(WEEKLY + issue(9, " paid=\"true\"", "<product productId=\"weekly.9\"/>") + "</publication>");
        PurpleKioskActivity kiosk = startKiosk("Purple Weekly 9/2024");

        StartSupport.waitFor(() -> "2,99 €".contentEquals(control(kiosk, 9).getText()));   // the store price
        control(kiosk, 9).performClick();
        StartSupport.waitFor(() -> content(kiosk) instanceof PurchaseIssueFragment && content(kiosk).getView() != null
                && "2,99 €".contentEquals(((TextView) content(kiosk).getView().findViewById(R.id.btn_issue_control)).getText()));

        View purchase = content(kiosk).getView();
        assertEquals("Purple Weekly 9/2024", ((TextView) purchase.findViewById(R.id.txt_issue_title)).getText().toString());
        assertEquals("2,99 €", ((TextView) purchase.findViewById(R.id.btn_issue_control)).getText().toString());
        assertTrue(content(kiosk).getChildFragmentManager().findFragmentById(R.id.container_payment_options)
                instanceof KioskPaymentOptionsFragment);
        StartSupport.waitFor(() -> StartSupport.texts(kiosk).contains("Monthly"));
        assertTrue(StartSupport.texts(kiosk).toString(), StartSupport.texts(kiosk).contains("Monthly"));
    }

    @Test
    public void theFifthDownloadOffersTheAutoDeleteAndOnceOnTheLeastRecentlyReadIssueGoes() throws Exception {
        StringBuilder weekly = new StringBuilder(WEEKLY);
        for (int n = 1; n <= 6; n++) {
            weekly.append(issue(n, "", ""));
        }
        serve(weekly.append("</publication>").toString());
        PurpleKioskActivity kiosk = startKiosk("Purple Weekly 6/2024");
        for (int n = 1; n <= 3; n++) {
            download(kiosk, n);
        }
        assertEquals(null, kiosk.getSupportFragmentManager().findFragmentByTag(IssueCleanupInfoDialogFragment.TAG));

        download(kiosk, 4);
        download(kiosk, 5);   // at the latest now (4 on the device), the kiosk opens the prompt over itself
        DialogFragment prompt = (DialogFragment) kiosk.getSupportFragmentManager().findFragmentByTag(IssueCleanupInfoDialogFragment.TAG);
        assertNotNull("no auto-delete prompt", prompt);
        assertTrue(prompt.getShowsDialog() && prompt.getDialog().isShowing());
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSupport.waitFor(() -> true);

        download(kiosk, 6);   // six downloaded, five are kept
        String download = kiosk.getString(R.string.download);
        StartSupport.waitFor(() -> download.contentEquals(control(kiosk, 1).getText()));
        assertEquals(download, control(kiosk, 1).getText().toString());
        assertEquals(kiosk.getString(R.string.open_issue), control(kiosk, 2).getText().toString());
    }

    /** Downloads issue weekly-n with its cell's button, until the cell offers to open it. */
    private static void download(PurpleKioskActivity kiosk, int n) {
        TextView control = control(kiosk, n);
        control.performClick();
        StartSupport.waitFor(() -> kiosk.getString(R.string.open_issue).contentEquals(control(kiosk, n).getText()));
        assertEquals(kiosk.getString(R.string.open_issue), control(kiosk, n).getText().toString());
    }

    /** The button of the issue cell of weekly-n, scrolled into the kiosk's list. */
    private static TextView control(PurpleKioskActivity kiosk, int n) {
        RecyclerView list = find(kiosk.getWindow().getDecorView(), KioskIssuesRecyclerView.class);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            StartSupport.waitFor(() -> true);
            View cell = StartSupport.issueCell(list, "Purple Weekly " + n + "/2024");
            if (cell != null) {
                return cell.findViewById(R.id.btn_issue_control);
            }
        }
        throw new AssertionError("no cell for weekly-" + n);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
