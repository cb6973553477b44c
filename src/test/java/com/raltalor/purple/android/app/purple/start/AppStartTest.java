package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.purple.android.app.audio.DefaultBackgroundAudioService;
import com.raltalor.purple.android.app.purple.DaggerPurpleAppComponent;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.menu.AppMenuItemView;
import com.raltalor.purple.android.app.purple.menu.AppMenuSearchView;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.app.tracking.LogTracker;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.StorefrontJavaScriptInterface;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.purple.DefaultStorageMissingDialogFragment;
import com.raltalor.purple.android.kiosk.purple.ExternalStorageFoundDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragment;
import com.raltalor.purple.backend.KioskBackendServer;
import com.raltalor.purple.composer.ComposerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start as Android runs it: the application from the manifest, its launcher activity, the initialization
 * against the backend stand-in (on the loopback port of the app's base-URL resources), then the kiosk.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    /** The activities the test started, in their order: the user leaves the app with {@link #leaveApp()}. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startBackend(StartSupport.copySampleFolder(folder.getRoot()));
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop();
        newProcess();
    }

    /**
     * Each test starts the app as in a new process: the content manager, a process-wide singleton, is not the one of
     * an app started before in this JVM (whose storage watches another application's broadcasts and folders).
     */
    @BeforeClass
    public static void newProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = AndroidContentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theLauncherStartsTheAppWithItsComponentAndOpensTheKioskOnceTheBackendSaysOk() {
        Application application = RuntimeEnvironment.getApplication();
        // Android made the manifest's application, which built the app component and injected itself.
        assertTrue(application instanceof PurpleApplication);
        assertTrue(((PurpleApplication) application).getApplicationComponent() instanceof DaggerPurpleAppComponent);
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        startKiosk();
    }

    /** From the launcher to the kiosk listing the catalog's issues, after the status check against the backend. */
    private PurpleKioskActivity startKiosk() {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        SplashActivity splash = start(Robolectric.buildActivity(SplashActivity.class, launcher));
        StartSupport.confirmPreviewWarning(splash);
        Intent kioskIntent = StartSupport.waitForStartedActivity(splash);
        assertNotNull("the splash opened nothing", kioskIntent);
        assertEquals(PurpleKioskActivity.class.getName(), kioskIntent.getComponent().getClassName());
        // the status check against the backend (push registers alongside it, in no set order)
        assertTrue(server.getRequests().toString(),
                server.getRequests().stream().anyMatch(request -> request.startsWith("/appstatus")));
        // the kiosk lists the catalog's issues
        PurpleKioskActivity kiosk = start(Robolectric.buildActivity(PurpleKioskActivity.class, kioskIntent));
        StartSupport.waitFor(() -> StartSupport.texts(kiosk).contains("Purple Weekly 2/2024"));
        assertTrue(StartSupport.texts(kiosk).toString(), StartSupport.texts(kiosk).contains("Purple Weekly 1/2024"));
        return kiosk;
    }

    private <T extends android.app.Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    /** The user leaves the app: its activities are paused and stopped. */
    private void leaveApp() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop();
        }
    }

    @Test
    public void anIssueDownloadedFromTheKioskOpensInTheReader() {
        PurpleKioskActivity kiosk = startKiosk();
        View control = issueCell(kiosk.getWindow().getDecorView(), "Purple Weekly 2/2024").findViewById(R.id.btn_issue_control);
        control.performClick();   // the download from the backend
        String open = kiosk.getString(R.string.open_issue);
        StartSupport.waitFor(() -> open.contentEquals(((TextView) control).getText()));
        assertTrue(server.getRequests().toString(),
                server.getRequests().stream().anyMatch(request -> request.startsWith("/weekly-2/content.zip")));
        control.performClick();   // open
        StartSupport.waitFor(() -> tracked("event KIOSK_ISSUE_OPENED"));
        assertTrue("the log tracker shows no issue opened", tracked("event KIOSK_ISSUE_OPENED"));

        Intent readerIntent;
        do {
            readerIntent = StartSupport.waitForStartedActivity(kiosk);
            assertNotNull("the kiosk opened no reader", readerIntent);
        } while (!PurplePresenterActivity.class.getName().equals(readerIntent.getComponent().getClassName()));
        PurplePresenterActivity reader = Robolectric.buildActivity(PurplePresenterActivity.class, readerIntent).setup().get();
        Fragment[] pager = new Fragment[1];
        StartSupport.waitFor(() -> (pager[0] = find(reader.getSupportFragmentManager(), IssuePagerFragment.class)) != null);
        assertNotNull("the reader opened no pages", pager[0]);
        assertEquals("weekly-2", pager[0].getArguments().getString("ARG_ISSUE_ID"));
        assertEquals(1, ((ContentBundle) pager[0].getArguments().getParcelable("ARG_CONTENT_BUNDLE")).getIndex().getContents().size());
    }

    @Test
    public void theSideMenuOpensTheKioskSearchAndTheSettings() throws Exception {
        // a build with the kiosk search on (R.bool.kiosk_search_enabled)
        java.lang.reflect.Field search = AppConfig.class.getDeclaredField("kioskSearchEnabled");
        search.setAccessible(true);
        search.set(((PurpleApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().appConfigurationManager(), true);
        PurpleKioskActivity kiosk = startKiosk();
        DrawerLayout drawer = kiosk.findViewById(R.id.drawer_layout);

        openMenu(kiosk, drawer);
        menuRow(drawer, "Settings").performClick();
        Intent settings;
        do {
            settings = StartSupport.waitForStartedActivity(kiosk);
            assertNotNull("the menu opened no settings", settings);
        } while (!SettingsActivity.class.getName().equals(settings.getComponent().getClassName()));
        StartSupport.waitFor(() -> frame(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
        assertFalse("the menu closes", drawer.isDrawerVisible(GravityCompat.START));

        openMenu(kiosk, drawer).setQuery("Purple", true);
        StartSupport.waitFor(() -> frame(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
        assertTrue(kiosk.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KioskSearchFragment);
        assertFalse("the menu closes", drawer.isDrawerVisible(GravityCompat.START));
    }

    /** Opens the side menu with the toolbar's home button; returns its search field. */
    private static AppMenuSearchView openMenu(PurpleKioskActivity kiosk, DrawerLayout drawer) {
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
    private static boolean frame(DrawerLayout drawer) {
        drawer.computeScroll();
        return true;
    }

    /** The menu's row with the text, or its search field (null text). */
    private static View menuRow(View view, String text) {
        if (text == null ? view instanceof AppMenuSearchView
                : view instanceof AppMenuItemView && text.contentEquals(((AppMenuItemView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AppMenuSearchView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = menuRow(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The issue cell with the title. */
    private static View issueCell(View view, String title) {
        if (view instanceof KioskIssueInfoView) {
            TextView titleView = view.findViewById(R.id.txt_issue_title);
            return titleView != null && title.contentEquals(titleView.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = issueCell(((ViewGroup) view).getChildAt(i), title);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** The fragment of the type among the manager's fragments and their children. */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /** Whether the log tracker wrote a line that starts so. */
    private static boolean tracked(String start) {
        return ShadowLog.getLogsForTag(LogTracker.TAG).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void aDownloadGoingOnWhenTheUserLeavesTheAppIsNotifiedUnderTheIssuesName() {
        PurpleKioskActivity kiosk = startKiosk();
        NotificationManager notifications = (NotificationManager) kiosk.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (server) {   // the backend stand-in answers no request while the test holds it
            issueCell(kiosk.getWindow().getDecorView(), "Purple Weekly 2/2024").findViewById(R.id.btn_issue_control).performClick();
            shadowOf(Looper.getMainLooper()).idle();   // the download is queued
            leaveApp();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String complete = kiosk.getString(R.string.notification_download_complete_text_android);
        Notification[] shown = new Notification[1];
        StartSupport.waitFor(() -> (shown[0] = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> complete.contentEquals(shadowOf(n).getContentText())).findFirst().orElse(null)) != null);
        assertNotNull("no notification of the complete download", shown[0]);
        assertEquals("Purple Weekly 2/2024", String.valueOf(shadowOf(shown[0]).getContentTitle()));
    }

    @Test
    public void aNewMemoryCardOffersItselfForTheIssuesAndTheChosenStorageGoneIsTold() throws Exception {
        // a build whose kiosk may store issues on external storage (R.bool.kiosk_external_storage_enabled)
        PurpleKioskContext kioskContext = (PurpleKioskContext) ((PurpleApplication) RuntimeEnvironment.getApplication())
                .getApplicationComponent().kioskContext();
        java.lang.reflect.Field external = KioskAppConfig.class.getDeclaredField("externalStorageEnabled");
        external.setAccessible(true);
        external.set(kioskContext.getAppConfig(), true);
        PurpleKioskActivity kiosk = startKiosk();
        FragmentManager home = kiosk.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
        Uri card = Uri.fromFile(kiosk.getExternalFilesDir(null));

        kiosk.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        StartSupport.waitFor(() -> home.findFragmentByTag(ExternalStorageFoundDialogFragment.TAG) != null);
        assertNotNull("no dialog for the new card", home.findFragmentByTag(ExternalStorageFoundDialogFragment.TAG));

        // the card chosen in the settings, then taken out
        kioskContext.getOptions().setStringSetting(R.string.pref_settings_default_storage,
                new File(card.getPath(), "content").getPath());
        kiosk.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, card));
        StartSupport.waitFor(() -> home.findFragmentByTag(DefaultStorageMissingDialogFragment.TAG) != null);
        assertNotNull("no dialog for the missing storage", home.findFragmentByTag(DefaultStorageMissingDialogFragment.TAG));
    }

    @Test
    public void aStorefrontPageInTheInAppBrowserListsTheCatalogAndStartsADownload() {
        PurpleKioskActivity kiosk = startKiosk();
        kiosk.performUrlAction(kiosk.getString(R.string.base_url) + "storefront.html");   // a link to the HTML storefront
        Intent browserIntent = startedActivity(kiosk, InAppBrowserActivity.class);
        // the page's _media interface binds the app's audio service, which Robolectric doesn't start itself
        ComponentName audio = new ComponentName(kiosk, DefaultBackgroundAudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(audio, Robolectric
                .buildService(DefaultBackgroundAudioService.class).create().get().onBind(new Intent().setComponent(audio)));
        InAppBrowserActivity browser = start(Robolectric.buildActivity(InAppBrowserActivity.class, browserIntent));
        PurpleWebView page = webView(browser.getWindow().getDecorView());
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
    }

    /** The next activity of the type that the activity started (passing over the others it started). */
    private static Intent startedActivity(android.app.Activity activity, Class<?> type) {
        Intent intent;
        do {
            intent = StartSupport.waitForStartedActivity(activity);
            assertNotNull("no " + type.getSimpleName() + " opened", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private boolean requested(String path) {
        return server.getRequests().stream().anyMatch(request -> request.startsWith(path));
    }

    private static PurpleWebView webView(View view) {
        if (view instanceof PurpleWebView) {
            return (PurpleWebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PurpleWebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theComposersPreviewChosenFromTheMenuOpensInTheReader() throws Exception {
        File served = folder.newFolder("composer");   // the Composer's kiosk: one issue, its content bundle
        File content = new File(folder.getRoot(), "weekly-2/content.zip");
        Files.copy(content.toPath(), new File(served, "content.zip").toPath());
        Files.write(new File(served, "kiosk.xml").toPath(), ("<kiosk><publication publicationId=\"preview\" index=\"0\" "
                + "version=\"1\"><issue issueId=\"preview-1\" index=\"0\" version=\"2\" pubDate=\"2024-01-01\">"
                + "<contentBundle id=\"preview.zip\" version=\"2\" url=\"content.zip\" contentLength=\"" + content.length()
                + "\"/></issue></publication></kiosk>").getBytes(StandardCharsets.UTF_8));
        ComposerStandIn composer = new ComposerStandIn("Composer on Studio Mac", served).start(RuntimeEnvironment.getApplication());
        try {
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            PurpleKioskActivity kiosk = startKiosk();
            DrawerLayout drawer = kiosk.findViewById(R.id.drawer_layout);
            openMenu(kiosk, drawer);
            menuRow(drawer, "Composer Connect").performClick();
            Intent connect = startedActivity(kiosk, ComposerConnectActivity.class);
            ComposerConnectActivity composers = start(Robolectric.buildActivity(ComposerConnectActivity.class, connect));

            // the platform finds the Composer on the network and resolves it
            NsdManager nsd = (NsdManager) composers.getSystemService(Context.NSD_SERVICE);
            StartSupport.waitFor(() -> shadowOf(nsd).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE) != null
                    && !shadowOf(nsd).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE).isEmpty());
            shadowOf(nsd).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE).forEach(l -> l.onServiceFound(composer.foundServiceInfo()));
            shadowOf(nsd).getResolveListeners(composer.foundServiceInfo()).forEach(l -> l.onServiceResolved(composer.serviceInfo()));
            RecyclerView list = composers.findViewById(R.id.recycler_composer);
            StartSupport.waitFor(() -> list.getChildCount() == 1);
            list.getChildAt(0).performClick();

            Intent readerIntent = startedActivity(composers, PurplePresenterActivity.class);
            PurplePresenterActivity reader = start(Robolectric.buildActivity(PurplePresenterActivity.class, readerIntent));
            Fragment[] pager = new Fragment[1];
            StartSupport.waitFor(() -> (pager[0] = find(reader.getSupportFragmentManager(), IssuePagerFragment.class)) != null);
            assertNotNull("the reader shows no pages of the preview", pager[0]);
            assertEquals("composerConnectIssue", pager[0].getArguments().getString("ARG_ISSUE_ID"));
            assertEquals(1, ((ContentBundle) pager[0].getArguments().getParcelable("ARG_CONTENT_BUNDLE")).getIndex().getContents().size());
        } finally {
            composer.stop();
        }
    }
}
