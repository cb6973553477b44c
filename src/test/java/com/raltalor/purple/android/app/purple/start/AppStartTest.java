package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.raltalor.purple.android.app.purple.start.StartSupport.find;
import static com.raltalor.purple.android.app.purple.start.StartSupport.launcher;
import static com.raltalor.purple.android.app.purple.start.StartSupport.openKiosk;
import static com.raltalor.purple.android.app.purple.start.StartSupport.startKiosk;
import static com.raltalor.purple.android.app.purple.start.StartSupport.startedActivity;
import static com.raltalor.purple.android.app.purple.start.StartSupport.text;
import static com.raltalor.purple.android.app.purple.start.StartSupport.view;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Application;
import android.webkit.WebView;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import com.raltalor.purple.android.app.audio.DefaultBackgroundAudioService;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.tracking.LogTracker;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.StorefrontJavaScriptInterface;
import com.raltalor.purple.android.kiosk.purple.DefaultStorageMissingDialogFragment;
import com.raltalor.purple.android.kiosk.purple.ExternalStorageFoundDialogFragment;
import com.raltalor.purple.composer.ComposerStandIn;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.DaggerPurpleAppComponent;
import com.raltalor.purple.android.app.purple.ErrorDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.RoutingActivity;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.onboarding.OnboardingJavascriptInterface;
import com.raltalor.purple.android.app.purple.menu.AppMenuItemView;
import com.raltalor.purple.android.app.purple.menu.AppMenuSearchView;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog;
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragment;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusDialog;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.backend.KioskBackendServer;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The app's start as Android runs it: the application from the manifest, its launcher activity (or a deep link through
 * RoutingActivity), the initialization against the backend stand-in (on the loopback port of the app's base-URL
 * resources) with its dynamic resources, then the kiosk with the shipped configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startBackend(StartSupport.copySampleFolder(folder.getRoot()));
        StartSupport.withoutPlayStore();
    }

    @BeforeClass
    public static void newProcess() throws ReflectiveOperationException {
        StartSupport.newProcess();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        RxJavaPlugins.reset();
        server.stop();
        StartSupport.newProcess();
    }

    @Test
    public void theLauncherStartsTheAppWithItsComponentAndOpensTheKioskOnceTheBackendSaysOk() {
        Application application = RuntimeEnvironment.getApplication();
        // Android made the manifest's application, which built the app component and injected itself.
        assertTrue(application instanceof PurpleApplication);
        assertTrue(((PurpleApplication) application).getApplicationComponent() instanceof DaggerPurpleAppComponent);
        assertEquals(SplashActivity.class.getName(), launcher().getComponent().getClassName());
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);

        PurpleKioskActivity kiosk = startKiosk(server, launcher()).get();
        // no Play Store: nothing is bound, and the price fetches fail as handled errors
        assertEquals(null, shadowOf(application).peekNextStartedService());
        assertEquals(Collections.emptyList(), unhandled);
        // the shipped switches: the publication spinner with all issues, my issues and the publication
        assertEquals(3, ((Spinner) view(kiosk.getWindow().getDecorView(), v -> v instanceof Spinner)).getAdapter().getCount());
    }

    /** A deep link as a browser or a notification hands it to the app: RoutingActivity's intent onward. */
    private static Intent route(String link) {
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        return shadowOf(routing).getNextStartedActivity();
    }

    /** A link brought to the running kiosk: Android pauses it, hands it the new intent and resumes it. */
    private static void bringToFront(ActivityController<PurpleKioskActivity> kiosk, Intent routed) {
        kiosk.pause().newIntent(new Intent(kiosk.get(), PurpleKioskActivity.class).setData(routed.getData())).resume();
    }

    @Test
    public void deepLinksActWhenTheKioskOpensWithOneAndWhenOneBringsItToTheFront() {
        // the app doesn't run: RoutingActivity hands the link through the splash to the kiosk, which performs it
        Intent routed = route("pkapp://action/openSettings");
        assertEquals(SplashActivity.class.getName(), routed.getComponent().getClassName());
        ActivityController<PurpleKioskActivity> kiosk = startKiosk(server, routed);
        startedActivity(kiosk.get(), SettingsActivity.class);

        bringToFront(kiosk, route("pkapp://action/openAppInformation"));
        startedActivity(kiosk.get(), AppInfoActivity.class);
    }

    @Test
    public void aMissingDynamicResourceShowsItsErrorDialogOverTheKiosk() {
        PurpleKioskActivity kiosk = startKiosk(server, route("pkapp://action/showDynamicContent/missing.html")).get();
        String tag = ErrorDialogFragment.class.getName();
        StartSupport.waitFor(() -> kiosk.getSupportFragmentManager().findFragmentByTag(tag) != null);
        assertTrue(((ErrorDialogFragment) kiosk.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        assertTrue(kiosk.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KioskFragment);
    }

    @Test
    public void anIssueDownloadedFromTheKioskOpensInTheReader() {
        PurpleKioskActivity kiosk = startKiosk(server, launcher()).get();
        assertReader(StartSupport.openIssue(kiosk, "Purple Weekly 2/2024"));
        assertTrue(server.getRequests().toString(), requested("/weekly-2/content.zip"));
        assertTrue("the log tracker shows no issue opened", tracked("event KIOSK_ISSUE_OPENED"));
    }

    /** The reader shows the issue's pages. */
    private static void assertReader(PurplePresenterActivity reader) {
        Fragment pager = find(reader.getSupportFragmentManager(), IssuePagerFragment.class);
        assertEquals("weekly-2", pager.getArguments().getString("ARG_ISSUE_ID"));
        assertEquals(1, ((ContentBundle) pager.getArguments().getParcelable("ARG_CONTENT_BUNDLE")).getIndex().getContents().size());
    }

    @Test
    public void theSideMenuOpensTheKioskSearchAndTheSettingsWhoseStorageRowSavesTheChoice() {
        PurpleKioskActivity kiosk = startKiosk(server, launcher()).get();
        DrawerLayout drawer = kiosk.findViewById(R.id.drawer_layout);

        openMenu(kiosk, drawer);
        menuRow(drawer, "Settings").performClick();
        Intent settings = startedActivity(kiosk, SettingsActivity.class);
        StartSupport.waitFor(() -> frame(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
        assertFalse("the menu closes", drawer.isDrawerVisible(GravityCompat.START));

        openMenu(kiosk, drawer).setQuery("Purple", true);
        StartSupport.waitFor(() -> frame(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
        assertTrue(kiosk.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KioskSearchFragment);
        assertFalse("the menu closes", drawer.isDrawerVisible(GravityCompat.START));

        // the settings' storage row (internal and the external files folder) opens the storages' list; a choice is saved
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) find(settingsScreen.getSupportFragmentManager(), PreferenceFragmentCompat.class);
        ListPreference storage = (ListPreference) preferences.findPreference(settingsScreen.getString(R.string.pref_settings_default_storage));
        view(preferences.getListView(), v -> v.getParent() == preferences.getListView()
                && view(v, title -> text(title, "Storage for issues")) != null).performClick();
        ListPopupWindow storages = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue("the storages' list opened", storages != null && storages.isShowing());
        assertEquals(2, storages.getListView().getCount());
        storages.performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(storage.getEntryValues()[1].toString(),
                kiosk.getKioskApplication().getOptions().getStringSetting(R.string.pref_settings_default_storage, null));
    }

    /** Opens the side menu with the toolbar's home button; returns its search field. */
    static AppMenuSearchView openMenu(PurpleKioskActivity kiosk, DrawerLayout drawer) {
        Toolbar toolbar = kiosk.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        StartSupport.waitFor(() -> frame(drawer) && drawer.isDrawerOpen(GravityCompat.START) && menuRow(drawer, null) != null);
        assertTrue("the menu opened", drawer.isDrawerOpen(GravityCompat.START));
        return (AppMenuSearchView) menuRow(drawer, null);
    }

    /** Robolectric draws no frames: runs the drawer's step of one (its slide). */
    static boolean frame(DrawerLayout drawer) {
        drawer.computeScroll();
        return true;
    }

    /** The menu's row with the text, or its search field (null text). */
    static View menuRow(View menu, String text) {
        return view(menu, v -> text == null ? v instanceof AppMenuSearchView
                : v instanceof AppMenuItemView && text.contentEquals(((AppMenuItemView) v).getText()));
    }

    @Test
    public void anUpdateRequiredStatusShowsItsDialogInsteadOfTheKiosk() {
        server.setAppStatus("UPDATE_REQUIRED", "Please update Purple");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartSupport.confirmPreviewWarning(splash);

        StartSupport.waitFor(() -> splash.getSupportFragmentManager()
                .findFragmentByTag(ForceUpdateDialog.TAG) != null);
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(ForceUpdateDialog.TAG));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void retryAfterAccessDeniedAndALanguageChangeAsksTheBackendAgainAndOkOpensTheKiosk() {
        server.setAppStatus("FORBIDDEN", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        StartSupport.confirmPreviewWarning(splash);
        retry(splash, AccessDeniedDialog.TAG, "LOCALE_CHANGED");
        retry(splash, AppStatusDialog.TAG, "OK");

        startedActivity(splash, PurpleKioskActivity.class);
        assertEquals(3, server.getRequests().stream().filter(request -> request.startsWith("/appstatus")).count());
    }

    /** Waits for the status dialog, lets the backend answer the status next, and taps Retry. */
    private void retry(SplashActivity splash, String dialogTag, String nextStatus) {
        StartSupport.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag(dialogTag) != null);
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(dialogTag);
        assertNotNull(dialogTag, dialog);
        server.setAppStatus(nextStatus, null);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theFirstStartFetchesTheDynamicResources_CategoriesAndMenu() throws Exception {
        // the backend's resources.zip: a choice of categories and a menu of its own
        StartSupport.serveResources(folder.getRoot(), "default/categories.xml", "<categories><type/><category identifier=\"all\" tags=\"\"><title locale=\"en\">All</title></category>"
                + "<category identifier=\"sport\" tags=\"sports\"><title locale=\"en\">Sport</title></category></categories>",
                "default/app_menu.xml", "<appMenu><navigationHeader><item type=\"search\"/></navigationHeader><navigation type=\"app_menu\">"
                + "<entry targetUrl=\"purple://app/info/open\"><title>Imprint</title></entry></navigation></appMenu>");
        PurpleKioskActivity kiosk = openKiosk(launcher()).get();
        CategoryChooserDialog[] chooser = new CategoryChooserDialog[1];
        StartSupport.waitFor(() -> (chooser[0] = (CategoryChooserDialog) find(kiosk.getSupportFragmentManager(), CategoryChooserDialog.class)) != null);
        assertNotNull("no category chooser", chooser[0]);
        Spinner categories = chooser[0].getView().findViewById(R.id.spinner_categories);
        StartSupport.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        categories.setSelection(1);
        chooser[0].getView().findViewById(R.id.btn_select_category).performClick();
        StartSupport.waitFor(() -> server.getRequests().stream().anyMatch(request -> request.contains("tags=sports")));
        assertTrue(server.getRequests().toString(), server.getRequests().stream().anyMatch(request -> request.contains("tags=sports")));

        DrawerLayout drawer = kiosk.findViewById(R.id.drawer_layout);
        openMenu(kiosk, drawer);
        assertNotNull("the downloaded menu", menuRow(drawer, "Imprint"));
        assertEquals(null, menuRow(drawer, "Bookmarks"));
    }

    /** Whether the log tracker wrote a line that starts so. */
    private static boolean tracked(String start) {
        return ShadowLog.getLogsForTag(LogTracker.TAG).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    private boolean requested(String path) {
        return server.getRequests().stream().anyMatch(request -> request.startsWith(path));
    }

    @Test
    public void aDownloadGoingOnWhenTheUserLeavesTheAppIsNotifiedUnderTheIssuesNameAndItsTapOpensTheIssue() {
        ActivityController<PurpleKioskActivity> controller = startKiosk(server, launcher());
        PurpleKioskActivity kiosk = controller.get();
        NotificationManager notifications = (NotificationManager) kiosk.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (server) {   // the backend stand-in answers no request while the test holds it
            StartSupport.issueCell(kiosk.getWindow().getDecorView(), "Purple Weekly 2/2024").findViewById(R.id.btn_issue_control).performClick();
            shadowOf(Looper.getMainLooper()).idle();   // the download is queued
            StartSupport.leaveApp();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String complete = kiosk.getString(R.string.notification_download_complete_text_android);
        Notification[] shown = new Notification[1];
        StartSupport.waitFor(() -> (shown[0] = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> complete.contentEquals(shadowOf(n).getContentText())).findFirst().orElse(null)) != null);
        assertNotNull("no notification of the complete download", shown[0]);
        assertEquals("Purple Weekly 2/2024", String.valueOf(shadowOf(shown[0]).getContentTitle()));
        assertNotNull("the notification shows no app icon", shown[0].getLargeIcon());   // the manifest's icon as a bitmap

        // its tap: RoutingActivity hands the issue's link to the kiosk, which opens the issue in the reader
        Intent routed = route(shadowOf(shown[0].contentIntent).getSavedIntent().getDataString());
        controller.newIntent(new Intent(kiosk, PurpleKioskActivity.class).setData(routed.getData())).restart().resume();
        assertReader(StartSupport.openReader(kiosk));
    }

    @Test
    public void aNewMemoryCardOffersItselfForTheIssuesAndTheChosenStorageGoneIsToldOnceUntilChosenAgain() {
        PurpleKioskActivity kiosk = startKiosk(server, launcher()).get();
        FragmentManager home = kiosk.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
        Uri card = Uri.fromFile(kiosk.getExternalFilesDir(null));

        kiosk.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        StartSupport.waitFor(() -> home.findFragmentByTag(ExternalStorageFoundDialogFragment.TAG) != null);
        assertNotNull("no dialog for the new card", home.findFragmentByTag(ExternalStorageFoundDialogFragment.TAG));

        // the card chosen in the settings, then taken out
        DrawerLayout drawer = kiosk.findViewById(R.id.drawer_layout);
        openMenu(kiosk, drawer);
        menuRow(drawer, "Settings").performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, startedActivity(kiosk, SettingsActivity.class)).setup().get();
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) find(settings.getSupportFragmentManager(), PreferenceFragmentCompat.class);
        chooseStorage(preferences, 1);   // the card
        assertEquals(new File(card.getPath(), "content").getPath(),
                kiosk.getKioskApplication().getOptions().getStringSetting(R.string.pref_settings_default_storage, null));
        assertEquals("the missing storage is told", true, storageMissingToldAfterUnmount(kiosk, home, card));
        assertEquals("told once", false, storageMissingToldAfterUnmount(kiosk, home, card));

        // the card back and chosen again in the settings: its next unmount is told again
        kiosk.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        chooseStorage(preferences, 0);   // the internal storage
        chooseStorage(preferences, 1);
        assertEquals("told after the new choice", true, storageMissingToldAfterUnmount(kiosk, home, card));
    }

    /** Chooses the storage of the row in the settings' list of storages. */
    private static void chooseStorage(PreferenceFragmentCompat preferences, int row) {
        view(preferences.getListView(), v -> v.getParent() == preferences.getListView()
                && view(v, title -> text(title, "Storage for issues")) != null).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card put back, then taken out: whether the kiosk home tells that the chosen storage is missing. */
    private static boolean storageMissingToldAfterUnmount(PurpleKioskActivity kiosk, FragmentManager home, Uri card) {
        kiosk.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        shadowOf(Looper.getMainLooper()).idle();
        kiosk.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, card));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment told = (DialogFragment) home.findFragmentByTag(DefaultStorageMissingDialogFragment.TAG);
        if (told != null) {
            ((AlertDialog) told.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return told != null;
    }

    @Test
    public void aStorefrontPageLinkedInTheSideMenuListsTheCatalogStartsADownloadAndOnceClosedHearsNoMore() throws Exception {
        serveShopLink(folder.getRoot());
        PurpleKioskActivity kiosk = startKiosk(server, launcher()).get();
        ActivityController<InAppBrowserActivity> browser = openMenuLink(kiosk, "Shop");
        PurpleWebView page = page(browser.get());
        assertNotNull("the page has no store", shadowOf(page).getJavascriptInterface(PurpleWebView.STORE_INTERFACE));
        StorefrontJavaScriptInterface storefront = (StorefrontJavaScriptInterface) shadowOf(page)
                .getJavascriptInterface(PurpleWebView.STOREFRONT_INTERFACE);
        assertNotNull("the page has no storefront", storefront);

        storefront.getIssues("weekly", "c1");   // as the page's window.purple.storefront calls it
        StartSupport.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("_onIssuesLoaded"));
        String issues = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(issues, issues.startsWith("window.purple.storefront._onIssuesLoaded(\"c1\", [")
                && issues.contains("\"issueId\":\"weekly-2\"") && issues.contains("\"issueId\":\"weekly-1\""));
        storefront.startDownload("weekly-2");
        StartSupport.waitFor(() -> requested("/weekly-2/content.zip"));
        assertTrue(server.getRequests().toString(), requested("/weekly-2/content.zip"));

        // the page follows the issue states and the kiosk's updates, then closes itself (_browser.close())
        storefront.hasIssueStateListeners(true);
        storefront.hasKioskUpdateListeners(true);
        assertEquals(1, storefrontBridges(kiosk));
        page.notifyFinished();
        assertTrue("the browser closes", browser.get().isFinishing());
        browser.pause().stop().destroy();
        assertEquals("the closed page's bridge left the storage", 0, storefrontBridges(kiosk));
        page.evaluateJavascript("closed", null);

        // a second visit: one bridge, and the kiosk's next update reaches only the open page
        PurpleWebView second = page(openMenuLink(kiosk, "Shop").get());
        StorefrontJavaScriptInterface secondStorefront = (StorefrontJavaScriptInterface) shadowOf(second)
                .getJavascriptInterface(PurpleWebView.STOREFRONT_INTERFACE);
        secondStorefront.hasIssueStateListeners(true);
        secondStorefront.hasKioskUpdateListeners(true);
        assertEquals(1, storefrontBridges(kiosk));
        kiosk.getKioskApplication().getKioskManager().refresh();
        StartSupport.waitFor(() -> String.valueOf(shadowOf(second).getLastEvaluatedJavascript()).contains("_notifyKioskUpdate"));
        assertTrue(shadowOf(second).getLastEvaluatedJavascript(), shadowOf(second).getLastEvaluatedJavascript().contains("_notifyKioskUpdate"));
        assertEquals("closed", shadowOf(page).getLastEvaluatedJavascript());
    }

    /** The storefront bridges that follow the issue states of the kiosk's storage. */
    private static long storefrontBridges(PurpleKioskActivity kiosk) throws ReflectiveOperationException {
        Object storage = kiosk.getKioskApplication().getStorage();
        java.lang.reflect.Field listeners = storage.getClass().getDeclaredField("stateListeners");
        listeners.setAccessible(true);
        return ((java.util.Collection<?>) listeners.get(storage)).stream()
                .filter(listener -> listener instanceof StorefrontJavaScriptInterface).count();
    }

    /** The backend's side menu (its resources.zip's app_menu.xml) with a "Shop" link to its HTML storefront. */
    static void serveShopLink(File folder) throws java.io.IOException {
        StartSupport.serveResources(folder, "default/app_menu.xml", "<appMenu><navigation type=\"app_menu\"><entry targetUrl=\""
                + RuntimeEnvironment.getApplication().getString(R.string.base_url) + "storefront.html\"><title>Shop</title></entry></navigation></appMenu>");
    }

    /** The web view of the in-app browser's page. */
    static PurpleWebView page(android.app.Activity browser) {
        return (PurpleWebView) view(browser.getWindow().getDecorView(), v -> v instanceof PurpleWebView);
    }

    /** Taps the side menu's link to a web page: the in-app browser that it opens, showing the page. */
    static ActivityController<InAppBrowserActivity> openMenuLink(PurpleKioskActivity kiosk, String link) {
        DrawerLayout drawer = kiosk.findViewById(R.id.drawer_layout);
        openMenu(kiosk, drawer);
        menuRow(drawer, link).performClick();
        Intent browserIntent = startedActivity(kiosk, InAppBrowserActivity.class);
        // the page's _media interface binds the app's audio service, which Robolectric doesn't start itself
        ComponentName audio = new ComponentName(kiosk, DefaultBackgroundAudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(audio, Robolectric
                .buildService(DefaultBackgroundAudioService.class).create().get().onBind(new Intent().setComponent(audio)));
        return StartSupport.start(Robolectric.buildActivity(InAppBrowserActivity.class, browserIntent));
    }

    @Test
    public void theComposersPreviewChosenFromTheMenuOpensInTheReader() throws Exception {
        File served = folder.newFolder("composer");   // the Composer's kiosk: one issue, its content bundle
        File content = new File(folder.getRoot(), "weekly-2/content.zip");
        Files.copy(content.toPath(), new File(served, "content.zip").toPath());
        Files.write(new File(served, "kiosk.xml").toPath(), ("<kiosk><publication publicationId=\"preview\" index=\"0\" "
                + "version=\"1\"><issue issueId=\"preview-1\" index=\"0\" version=\"2\" pubDate=\"2024-01-01\">"
                + "<contentBundle id=\"preview.zip\" version=\"2\" url=\"content.zip\" contentLength=\"" + content.length()
                + "\"/></issue></publication></kiosk>").getBytes(UTF_8));
        ComposerStandIn composer = new ComposerStandIn("Composer on Studio Mac", served).start(RuntimeEnvironment.getApplication());
        try {
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            PurpleKioskActivity kiosk = startKiosk(server, launcher()).get();
            DrawerLayout drawer = kiosk.findViewById(R.id.drawer_layout);
            openMenu(kiosk, drawer);
            menuRow(drawer, "Composer Connect").performClick();
            Intent connect = startedActivity(kiosk, ComposerConnectActivity.class);
            ComposerConnectActivity composers = StartSupport.start(Robolectric.buildActivity(ComposerConnectActivity.class, connect)).get();

            // the platform finds the Composer on the network and resolves it
            NsdManager nsd = (NsdManager) composers.getSystemService(Context.NSD_SERVICE);
            StartSupport.waitFor(() -> shadowOf(nsd).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE) != null
                    && !shadowOf(nsd).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE).isEmpty());
            shadowOf(nsd).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE).forEach(l -> l.onServiceFound(composer.foundServiceInfo()));
            shadowOf(nsd).getResolveListeners(composer.foundServiceInfo()).forEach(l -> l.onServiceResolved(composer.serviceInfo()));
            RecyclerView list = composers.findViewById(R.id.recycler_composer);
            StartSupport.waitFor(() -> list.getChildCount() == 1);
            list.getChildAt(0).performClick();

            Fragment pager = find(StartSupport.openReader(composers).getSupportFragmentManager(), IssuePagerFragment.class);
            assertEquals("composerConnectIssue", pager.getArguments().getString("ARG_ISSUE_ID"));
            assertEquals(1, ((ContentBundle) pager.getArguments().getParcelable("ARG_CONTENT_BUNDLE")).getIndex().getContents().size());
        } finally {
            composer.stop();
        }
    }

    @Test
    public void theFirstStartShowsTheDownloadedOnboardingPageUntilItIsClosed() throws Exception {
        StartSupport.serveResources(folder.getRoot(), "default/onboarding/index.html", "<html><body>Welcome</body></html>");
        // a build with the onboarding on (R.bool.app_onboarding_enabled)
        java.lang.reflect.Field onboarding = AppConfig.class.getDeclaredField("onboardingEnabled");
        onboarding.setAccessible(true);
        onboarding.set(((PurpleApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().appConfigurationManager(), true);
        PurpleKioskActivity kiosk = openKiosk(launcher()).get();
        WebView[] page = new WebView[1];
        StartSupport.waitFor(() -> (page[0] = (WebView) view(kiosk.getWindow().getDecorView(), v -> v.getId() == R.id.webview_onboarding)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null);
        assertNotNull("no onboarding", page[0]);
        assertTrue(shadowOf(page[0]).getLastLoadedUrl(), shadowOf(page[0]).getLastLoadedUrl().endsWith("/resources/default/onboarding/index.html"));
        ((OnboardingJavascriptInterface) shadowOf(page[0]).getJavascriptInterface("_onboarding")).closeOnboarding(false);
        StartSupport.waitFor(() -> StartSupport.texts(kiosk).contains("Purple Weekly 2/2024"));
        assertTrue(StartSupport.texts(kiosk).toString(), StartSupport.texts(kiosk).contains("Purple Weekly 2/2024"));
    }
}
