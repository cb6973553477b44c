package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.kiosk.purple.IssueCleanupInfoDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskIssuesRecyclerView;
import com.raltalor.purple.android.kiosk.purple.KioskPaymentOptionsFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginResponse;
import com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewActivity;
import com.raltalor.purple.android.kiosk.purple.preview.KioskPreviewAndPromoTest;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseIssueFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsFragment;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragment;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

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

    @BeforeClass
    public static void newProcess() throws ReflectiveOperationException {
        StartSupport.newProcess();
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(InAppBillingStandIn.bindIntent(),
                InAppBillingStandIn.COMPONENT, playStore);
        server = StartSupport.startBackend(folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        StartSupport.newProcess();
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

    @Test
    public void theNewsfeedShowsAChannelsArticlesNewestFirstWithItsTutorialOnceAndATapReadsOne() throws Exception {
        // the channel tutorial among the app's dynamic resources (downloaded at an earlier start)
        File tutorial = new File(app.getFilesDir(), "resources/default/onboarding_channel_overview.json");
        tutorial.getParentFile().mkdirs();
        Files.write(tutorial.toPath(), ("{\"showHeader\": true, \"headerTitle\": \"Channels\", \"headerText\": \"Your news\","
                + " \"buttonText\": \"Next\", \"steps\": [{\"targetViewId\": \"pager_channels\", \"title\": \"Articles\","
                + " \"text\": \"Tap one to read it\"}]}").getBytes(StandardCharsets.UTF_8));
        serve(WEEKLY + issue(1, "", "") + "</publication>", "<publication publicationId=\"blog\" index=\"1\" version=\"1\">"
                + "<displayName>Purple Blog</displayName><property name=\"channel\" value=\"true\"/>" + article(1, "First post")
                + article(2, "Second post") + "</publication>");
        PurpleKioskActivity kiosk = startKiosk("Purple Weekly 1/2024");

        tapMenu(kiosk, "Newsfeed");
        StartSupport.waitFor(() -> StartSupport.texts(kiosk).contains("First post") && next(kiosk) != null);
        List<String> texts = StartSupport.texts(kiosk);
        assertTrue(texts.toString(), texts.indexOf("Second post") >= 0 && texts.indexOf("Second post") < texts.indexOf("First post"));
        StartSupport.waitFor(() -> next(kiosk).hasOnClickListeners());   // the tutorial, until its step is done
        next(kiosk).performClick();
        StartSupport.waitFor(() -> true);

        RecyclerView grid = kiosk.findViewById(R.id.recylcer_channel_articles);
        grid.getChildAt(0).performClick();   // the newest article
        Intent reading = StartSupport.startedActivity(kiosk, PurplePresenterActivity.class);
        assertEquals("ChannelContentPresenter", reading.getBundleExtra("EXTRA_CONTENT_ARGS").getString("EXTRA_CONTENT_PRESENTER"));
        ActivityController<PurplePresenterActivity> reader = Robolectric.buildActivity(PurplePresenterActivity.class, reading).setup();
        Fragment[] pager = new Fragment[1];
        StartSupport.waitFor(() -> (pager[0] = StartSupport.find(reader.get().getSupportFragmentManager(), IssuePagerFragment.class)) != null);
        assertNotNull("the reader opened no article", pager[0]);
        assertEquals("blog-2", pager[0].getArguments().getString("ARG_ISSUE_ID"));

        reader.pause().stop().destroy();   // back from the reader and from the feed
        kiosk.onBackPressed();
        tapMenu(kiosk, "Newsfeed");   // the tutorial was shown once
        StartSupport.waitFor(() -> StartSupport.texts(kiosk).contains("First post"));
        assertTrue(StartSupport.texts(kiosk).toString(), StartSupport.texts(kiosk).contains("First post"));
        assertEquals(null, next(kiosk));
    }

    /** Article blog-n of the channel, its package the sample folder's one-page issue. */
    private String article(int n, String title) throws Exception {
        File zip = new File(folder.getRoot(), "blog-" + n + ".zip");
        try (java.io.InputStream in = getClass().getResourceAsStream("/start-folder/weekly-2/content.zip")) {
            Files.copy(in, zip.toPath());
        }
        return "<issue issueId=\"blog-" + n + "\" index=\"" + n + "\" version=\"1\" pubDate=\"2024-0" + n + "-01T08:00:00Z\">"
                + "<displayName>" + title + "</displayName><contentBundle id=\"b-blog-" + n + ".zip\" version=\"1\" url=\""
                + server.url() + zip.getName() + "\" contentLength=\"" + zip.length() + "\" numberOfPages=\"1\"/></issue>";
    }

    /** The tutorial's button, while it shows. */
    private static View next(PurpleKioskActivity kiosk) {
        return kiosk.getWindow().getDecorView().findViewById(android.R.id.button1);
    }

    @Test
    public void myMenuSubscriptionsOpensTheManageSubscriptionsScreen() throws Exception {
        playStore.addProduct("weekly.monthly", "subs", 9_990_000L, "EUR", "9,99 €");
        serve(WEEKLY + issue(1, "", "") + "</publication>");
        PurpleKioskActivity kiosk = startKiosk("Purple Weekly 1/2024");
        // the entry is a subscriber's: a login page signs in with the backend and hands the app its result
        server.entitlements().addAccount("reader", "secret", Collections.singletonList("subscriber"),
                Collections.emptyList(), Collections.emptyList());
        LoginResponse session = new Retrofit.Builder().baseUrl(server.url()).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(EntitlementAPI.class)
                .login("reader", "secret").blockingGet();
        kiosk.performUrlAction("purple://kiosk/entitlement/login/perform?token=" + session.getAccessToken() + "&refresh_token="
                + session.getRefreshToken() + "&roles=subscriber&login_name=reader");

        tapMenu(kiosk, "My subscriptions");
        StartSupport.waitFor(() -> content(kiosk) instanceof ManageSubscriptionsFragment && StartSupport.texts(kiosk).contains("Monthly"));
        assertTrue(String.valueOf(content(kiosk)), content(kiosk) instanceof ManageSubscriptionsFragment);
        assertTrue(StartSupport.texts(kiosk).toString(), StartSupport.texts(kiosk).contains("Monthly"));
    }

    @Test
    public void aPageOfADownloadedPreviewOpensInTheReader() throws Exception {
        File preview = new File(folder.getRoot(), "preview-1.zip");
        KioskPreviewAndPromoTest.writePreviewBundle(preview);
        serve(WEEKLY + issue(1, "", "<preview previewIssueId=\"weekly-1-preview\" index=\"1\" version=\"1\"><contentBundle"
                + " id=\"preview-1.zip\" version=\"1\" url=\"" + server.url() + "preview-1.zip\" contentLength=\"" + preview.length()
                + "\" numberOfPages=\"2\"/></preview>") + "</publication>");
        PurpleKioskActivity kiosk = startKiosk("Purple Weekly 1/2024");

        cell(kiosk, 1).findViewById(R.id.img_issue_thumb).performClick();
        KioskIssuePreviewActivity previewScreen = Robolectric.buildActivity(KioskIssuePreviewActivity.class,
                StartSupport.startedActivity(kiosk, KioskIssuePreviewActivity.class)).setup().get();
        RecyclerView pages = previewScreen.findViewById(R.id.recycler_issue_preview);
        StartSupport.waitFor(() -> pages.findViewById(R.id.container_download) != null);
        pages.findViewById(R.id.container_download).performClick();
        StartSupport.waitFor(() -> pages.getAdapter().getItemCount() == 3 && pages.findViewHolderForAdapterPosition(2) != null);
        pages.findViewHolderForAdapterPosition(2).itemView.performClick();   // its second page

        Intent reading = StartSupport.startedActivity(kiosk, PurplePresenterActivity.class);
        assertEquals("weekly-1-preview", reading.getStringExtra(PurplePresenterActivity.EXTRA_SELECTED_CONTENT_ID));
        assertEquals(1, reading.getBundleExtra("EXTRA_CONTENT_ARGS").getInt("ARG_INITIAL_PAGE"));
    }

    /** Downloads issue weekly-n with its cell's button, until the cell offers to open it. */
    private static void download(PurpleKioskActivity kiosk, int n) {
        TextView control = control(kiosk, n);
        control.performClick();
        StartSupport.waitFor(() -> kiosk.getString(R.string.open_issue).contentEquals(control(kiosk, n).getText()));
        assertEquals(kiosk.getString(R.string.open_issue), control(kiosk, n).getText().toString());
    }

    /** The button of the issue cell of weekly-n. */
    private static TextView control(PurpleKioskActivity kiosk, int n) {
        return cell(kiosk, n).findViewById(R.id.btn_issue_control);
    }

    /** The issue cell of weekly-n, scrolled into the kiosk's list. */
    private static View cell(PurpleKioskActivity kiosk, int n) {
        RecyclerView list = (RecyclerView) StartSupport.view(kiosk.getWindow().getDecorView(), KioskIssuesRecyclerView.class::isInstance);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            StartSupport.waitFor(() -> true);
            View cell = StartSupport.issueCell(list, "Purple Weekly " + n + "/2024");
            if (cell != null) {
                return cell;
            }
        }
        throw new AssertionError("no cell for weekly-" + n);
    }

    /** Opens the side menu and taps its entry. */
    private static void tapMenu(PurpleKioskActivity kiosk, String entry) {
        DrawerLayout drawer = kiosk.findViewById(R.id.drawer_layout);
        AppStartTest.openMenu(kiosk, drawer);
        AppStartTest.menuRow(drawer, entry).performClick();
        StartSupport.waitFor(() -> AppStartTest.frame(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
    }
}
