package com.raltalor.purple.android.app.purple.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.UserRoleManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import io.reactivex.subscribers.TestSubscriber;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/**
 * The side menu as the app builds it: the bundled default menu (or the dynamic resources' app_menu.xml), filtered by
 * the app's configuration and by the user's roles ({@link UserRoleManager}).
 */
@RunWith(RobolectricTestRunner.class)
public class PurpleAppMenuManagerTest {

    private Application application;
    private File resources;
    private AppConfig appConfig;
    private SimplePersistentDataService preferences;
    private final List<ErrorReporter.Error> reported = new ArrayList<>();
    private Locale locale;

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> answer.apply(method.getName(), args));
    }

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        application = RuntimeEnvironment.getApplication();
        resources = Files.createTempDirectory("resources").toFile();
        preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("menu-test", Context.MODE_PRIVATE));
        MetadataManager metadata = new MetadataManager() {
            @Override public String resolve(String key) { return null; }
            @Override public void addListener(ConfigListener listener) { }
            @Override public void removeListener(ConfigListener listener) { }
        };
        appConfig = new AppConfig(application, new PurpleSettingsManager(application, new SimplePersistentDataService(
                application.getResources(), application.getSharedPreferences("app_settings", Context.MODE_PRIVATE))), metadata);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The manager over the app resources' folder. */
    private PurpleAppMenuManager loadedManager() throws InterruptedException {
        // the app resources as the resource manager keeps them: a file of the extracted folder, if there
        FontManager appResources = proxy(FontManager.class, (name, args) -> {
            if (name.equals("getFontFile")) {
                File file = new File(resources, (String) args[0]);
                return file.exists() ? file : null;
            }
            return null;
        });
        TrackingManager tracking = proxy(TrackingManager.class, (name, args) -> name.startsWith("is") ? Boolean.TRUE : null);
        ErrorReporter errors = proxy(ErrorReporter.class, (name, args) -> {
            reported.add((ErrorReporter.Error) args[0]);
            return null;
        });
        // it loads its menu when made (and again on each resource update)
        return new PurpleAppMenuManager(application, appResources, appConfig, tracking, new Persister(), errors);
    }

    private static List<String> titles(PurpleAppMenuManager manager) throws InterruptedException {
        TestSubscriber<AppMenu> menus = manager.getAppMenu().test();
        for (int i = 0; i < 300 && menus.valueCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no menu", menus.valueCount() > 0);
        List<String> titles = new ArrayList<>();
        for (AppMenuEntry entry : menus.values().get(menus.valueCount() - 1).getEntries()) {
            titles.add(entry.getTitle());
        }
        menus.dispose();
        return titles;
    }

    @Test
    public void listsTheDefaultEntriesAndHidesARoleRestrictedOneUntilTheUserHasTheRole() throws Exception {
        PurpleAppMenuManager manager = loadedManager();
        UserRoleManager roles = new UserRoleManager(preferences, manager);

        // the subscriptions need the subscriber role; Purple Manager connect is never offered
        assertEquals(Arrays.asList("Kiosk", "Newsfeed", "Bookmarks", "Feedback", "Composer Connect", "Settings", "About"), titles(manager));

        roles.setRoles(Collections.singletonList("subscriber"));
        assertEquals(Arrays.asList("Kiosk", "Newsfeed", "Bookmarks", "My subscriptions", "Feedback", "Composer Connect", "Settings", "About"),
                titles(manager));
    }

    @Test
    public void theActiveEntryFollowsTheScreenShown() throws Exception {
        PurpleAppMenuManager manager = loadedManager();
        titles(manager);
        TestSubscriber<Optional<AppMenuEntry>> active = manager.getActiveMenuEntry().test();

        manager.setActiveMenuEntry("purple://app/bookmarks/open");

        Optional<AppMenuEntry> last = active.values().get(active.valueCount() - 1);
        assertTrue(last.isPresent());
        assertEquals("Bookmarks", last.get().getTitle());
        manager.setActiveMenuEntry("purple://kiosk/issue/42/open");
        assertFalse(active.values().get(active.valueCount() - 1).isPresent());
    }

    @Test
    public void theDynamicMenuReplacesTheDefaultAndABrokenOneFallsBackToIt() throws Exception {
        Files.write(new File(resources, "app_menu.xml").toPath(), ("<appMenu><navigation type=\"app_menu\">"
                + "<entry targetUrl=\"purple://app/resource/dynamic/imprint.html\"><title>Imprint</title><title lang=\"en\">Legal notice</title></entry>"
                + "<entry targetUrl=\"purple://app/info/open\" access=\"hasAnyRole('editor,admin')\"><title>About</title></entry>"
                + "</navigation></appMenu>").getBytes("UTF-8"));
        PurpleAppMenuManager manager = loadedManager();
        new UserRoleManager(preferences, manager);
        assertEquals(Collections.singletonList("Legal notice"), titles(manager));
        assertTrue(reported.isEmpty());

        Files.write(new File(resources, "app_menu.xml").toPath(), "<appMenu><navigation>".getBytes("UTF-8"));
        assertEquals("Kiosk", titles(loadedManager()).get(0));
        assertEquals(1, reported.size());
    }

    @Test
    public void theMenuScreenStateHoldsTheFilteredMenuTheOptionsAndTheActiveEntry() throws Exception {
        PurpleAppMenuManager manager = loadedManager();
        new UserRoleManager(preferences, manager);
        TrackingManager tracking = proxy(TrackingManager.class, (name, args) -> name.startsWith("is") ? Boolean.TRUE : null);
        AppMenuFragmentViewModel viewModel = AppMenuFragmentViewModelFactory.create(() -> manager, () -> appConfig, () -> tracking).get();
        List<AppMenuFragmentViewModel.ViewState> states = new ArrayList<>();
        viewModel.getViewState().observeForever(states::add);
        manager.setActiveMenuEntry("purple://app/bookmarks/open");

        for (int i = 0; i < 300 && (states.isEmpty() || !states.get(states.size() - 1).getSelection().isSelected()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppMenuFragmentViewModel.ViewState state = states.get(states.size() - 1);
        assertEquals(7, state.getAppMenu().getEntries().size());
        assertEquals(appConfig.isKioskSearchEnabled(), state.getShowSearch());
        assertTrue(state.getShowSettings());
        assertFalse(state.getOptions().isCurrentIssuePresented());
        assertEquals("Bookmarks", state.getSelection().getEntry().getTitle());
    }
}
