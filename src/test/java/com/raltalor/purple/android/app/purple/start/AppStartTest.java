package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.DaggerPurpleAppComponent;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.menu.AppMenuItemView;
import com.raltalor.purple.android.app.purple.menu.AppMenuSearchView;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerFragment;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.backend.KioskBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as Android runs it: the application from the manifest, its launcher activity, the initialization
 * against the backend stand-in (on the loopback port of the app's base-URL resources), then the kiosk.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startBackend(StartSupport.copySampleFolder(folder.getRoot()));
    }

    @After
    public void tearDown() {
        server.stop();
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
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        StartSupport.confirmPreviewWarning(splash);
        Intent kioskIntent = StartSupport.waitForStartedActivity(splash);
        assertNotNull("the splash opened nothing", kioskIntent);
        assertEquals(PurpleKioskActivity.class.getName(), kioskIntent.getComponent().getClassName());
        // the status check against the backend (push registers alongside it, in no set order)
        assertTrue(server.getRequests().toString(),
                server.getRequests().stream().anyMatch(request -> request.startsWith("/appstatus")));
        // the kiosk lists the catalog's issues
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, kioskIntent).setup().get();
        StartSupport.waitFor(() -> StartSupport.texts(kiosk).contains("Purple Weekly 2/2024"));
        assertTrue(StartSupport.texts(kiosk).toString(), StartSupport.texts(kiosk).contains("Purple Weekly 1/2024"));
        return kiosk;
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

    /** Opens the side menu with the toolbar's home button; returns its search field (null with the search off). */
    static AppMenuSearchView openMenu(PurpleKioskActivity kiosk, DrawerLayout drawer) {
        Toolbar toolbar = kiosk.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        StartSupport.waitFor(() -> frame(drawer) && drawer.isDrawerOpen(GravityCompat.START) && menuRow(drawer, "Settings") != null);
        assertTrue("the menu opened", drawer.isDrawerOpen(GravityCompat.START));
        return (AppMenuSearchView) menuRow(drawer, null);
    }

    /** Robolectric draws no frames: runs the drawer's step of one (its slide). */
    static boolean frame(DrawerLayout drawer) {
        drawer.computeScroll();
        return true;
    }

    /** The menu's row with the text, or its search field (null text). */
    static View menuRow(View view, String text) {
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
    static View issueCell(View view, String title) {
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
    static Fragment find(FragmentManager manager, Class<?> type) {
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
}
