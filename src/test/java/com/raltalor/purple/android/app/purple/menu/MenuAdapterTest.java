package com.raltalor.purple.android.app.purple.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.UserRoleManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import io.reactivex.observers.TestObserver;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

/**
 * The side menu's list: the menu state as the menu manager and the view model give it, shown by {@link MenuAdapter}
 * in a RecyclerView as the menu fragment does, with the rows' taps and the search field.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

    private Application application;
    private AppConfig appConfig;
    private PurpleAppMenuManager manager;
    private UserRoleManager roles;
    private SimplePersistentDataService preferences;
    private MenuAdapter adapter;
    private RecyclerView recycler;
    private TestObserver<MenuAdapter.MenuAction> actions;
    private Locale locale;

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> answer.apply(method.getName(), args));
    }

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        application = RuntimeEnvironment.getApplication();
        File resources = Files.createTempDirectory("menu-resources").toFile();
        preferences = new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("menu-adapter-test", Context.MODE_PRIVATE));
        MetadataManager metadata = new MetadataManager() {
            @Override public String resolve(String key) { return null; }
            @Override public void addListener(ConfigListener listener) { }
            @Override public void removeListener(ConfigListener listener) { }
        };
        appConfig = new AppConfig(application, new PurpleSettingsManager(application, new SimplePersistentDataService(
                application.getResources(), application.getSharedPreferences("app_settings", Context.MODE_PRIVATE))), metadata);
        FontManager appResources = proxy(FontManager.class, (name, args) -> {
            if (name.equals("getFontFile")) {
                File file = new File(resources, (String) args[0]);
                return file.exists() ? file : null;
            }
            return null;
        });
        TrackingManager tracking = proxy(TrackingManager.class, (name, args) -> name.startsWith("is") ? Boolean.TRUE : null);
        ErrorReporter errors = proxy(ErrorReporter.class, (name, args) -> null);
        manager = new PurpleAppMenuManager(application, appResources, appConfig, tracking, new Persister(), errors);
        manager.onFinished(true);
        roles = new UserRoleManager(preferences, manager);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        adapter = new MenuAdapter(activity, new ResourceManager(application, preferences, null, null, null));
        recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        actions = adapter.menuActions().test();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The menu state as the view model hands it to the fragment (the latest one). */
    private AppMenuFragmentViewModel.ViewState menuState() throws InterruptedException {
        TrackingManager tracking = proxy(TrackingManager.class, (name, args) -> name.startsWith("is") ? Boolean.TRUE : null);
        AppMenuFragmentViewModel viewModel =
                AppMenuFragmentViewModelFactory.create(() -> manager, () -> appConfig, () -> tracking).get();
        List<AppMenuFragmentViewModel.ViewState> states = new ArrayList<>();
        viewModel.getViewState().observeForever(states::add);
        for (int i = 0; i < 300 && states.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no menu state", states.isEmpty());
        return states.get(states.size() - 1);
    }

    private void show(AppMenu menu, boolean search, boolean settings, boolean currentIssue) {
        adapter.setData(menu, search, settings, currentIssue);
        layOut();
    }

    private void layOut() {
        shadowOf(Looper.getMainLooper()).idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
    }

    /** The rows as a user sees them: the entries' titles, "[search]" for the search field, "-" for empty rows. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (child instanceof AppMenuItemView) {
                rows.add(((AppMenuItemView) child).getText().toString());
            } else if (child instanceof AppMenuSearchView) {
                rows.add("[search]");
            } else if (child instanceof AppMenuImageView) {
                rows.add("[image]");
            } else {
                rows.add("-");
            }
        }
        return rows;
    }

    private AppMenuItemView row(String title) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (child instanceof AppMenuItemView && ((AppMenuItemView) child).getText().toString().equals(title)) {
                return (AppMenuItemView) child;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    @Test
    public void listsTheDefaultMenuWithItsSearchFieldAndATapSelectsTheEntryWithItsActionUrl() throws Exception {
        AppMenuFragmentViewModel.ViewState state = menuState();
        show(state.getAppMenu(), true, state.getShowSettings(), false);

        // status bar spacer, the placeholder above a header without image, the header's search field, the entries;
        // the menu has its own settings entry, so no second one; the subscriptions entry needs the subscriber role
        assertEquals(Arrays.asList("-", "-", "[search]", "Kiosk", "Newsfeed", "Bookmarks", "Feedback", "Composer Connect", "Settings",
                "About"), rows());

        row("Bookmarks").performClick();
        MenuAdapter.MenuAction action = actions.values().get(actions.valueCount() - 1);
        DynamicMenuItem item = (DynamicMenuItem) ((MenuAdapter.MenuAction.Select) action).getAppMenuItem();
        assertEquals("purple://app/bookmarks/open", item.getEntry().getUrl());
        assertEquals("Bookmarks", item.getEntry().getLabel());

        roles.setRoles(Collections.singletonList("subscriber"));
        show(menuState().getAppMenu(), false, true, false);
        // without the search the header has nothing to show: no placeholder either
        assertEquals(Arrays.asList("-", "Kiosk", "Newsfeed", "Bookmarks", "My subscriptions", "Feedback", "Composer Connect",
                "Settings", "About"), rows());
    }

    @Test
    public void addsSettingsAndTheCurrentIssueWhenAskedAndKeepsTheCheckedEntryAcrossUpdates() {
        AppMenu menu = new AppMenu(null, Arrays.asList(new AppMenuEntry("Kiosk", "purple://kiosk/open", "permitAll"),
                new AppMenuEntry("Bookmarks", "purple://app/bookmarks/open", "permitAll")), null);
        show(menu, false, true, true);
        assertEquals(Arrays.asList("-", "-", "Current issue", "-", "Kiosk", "Bookmarks", "Settings"), rows());

        row("Current issue").performClick();
        ShowCurrentIssueMenuItem current = (ShowCurrentIssueMenuItem)
                ((MenuAdapter.MenuAction.Select) actions.values().get(0)).getAppMenuItem();
        assertEquals("pkapp:action/presentCurrentIssue", current.getEntry().getUrl());
        row("Settings").performClick();
        assertTrue(((MenuAdapter.MenuAction.Select) actions.values().get(1)).getAppMenuItem() instanceof SettingsMenuItem);

        // the entry of the screen shown is checked, and stays so when the menu is updated
        for (AppMenuItem item : adapter.getData()) {
            if ("purple://app/bookmarks/open".equals(item.getId())) {
                adapter.setSelectedItem(item);
            }
        }
        layOut();
        assertTrue(row("Bookmarks").isChecked());
        adapter.setSelectedItem(SettingsMenuItem.INSTANCE);
        layOut();
        assertTrue("settings is not checkable", row("Bookmarks").isChecked());

        show(new AppMenu(null, Arrays.asList(new AppMenuEntry("Bookmarks", "purple://app/bookmarks/open", "permitAll")),
                null), false, true, false);
        assertEquals(Arrays.asList("-", "-", "Bookmarks", "Settings"), rows());
        assertTrue(row("Bookmarks").isChecked());
        adapter.clearSelected();
        layOut();
        assertFalse(row("Bookmarks").isChecked());
    }

    @Test
    public void aDynamicMenuShowsItsHeaderImageFromTheAppResources() throws Exception {
        // the dynamic app resources as the resource manager keeps them: files/resources/<locale>/
        File folder = new File(application.getFilesDir(), "resources/en");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        Files.write(new File(folder, "app_menu.xml").toPath(), ("<appMenu><navigationHeader>"
                + "<item type=\"image\" url=\"menu_logo.png\" height=\"80\" backgroundColor=\"#336699\"/><item type=\"search\"/>"
                + "</navigationHeader><navigation type=\"app_menu\">"
                + "<entry targetUrl=\"purple://kiosk/open\"><title>Home</title></entry></navigation></appMenu>").getBytes("UTF-8"));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(folder, "menu_logo.png"))) {
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ResourceManager appResources = new ResourceManager(application, preferences, null, null, null);
        manager = new PurpleAppMenuManager(application, appResources, appConfig,
                proxy(TrackingManager.class, (name, args) -> name.startsWith("is") ? Boolean.TRUE : null), new Persister(),
                proxy(ErrorReporter.class, (name, args) -> null));
        manager.onFinished(true);
        new UserRoleManager(preferences, manager);

        show(menuState().getAppMenu(), true, false, false);
        assertEquals(Arrays.asList("-", "[image]", "[search]", "Home"), rows());
        AppMenuImageView image = (AppMenuImageView) recycler.getChildAt(1);
        for (int i = 0; i < 300 && image.getImage() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the header image was not loaded", image.getImage() != null);
        assertEquals(0xFF336699, ((android.graphics.drawable.ColorDrawable) image.getBackground()).getColor());
    }

    @Test
    public void theSearchFieldSearchesFromThreeCharactersOn() {
        show(new AppMenu(null, Collections.<AppMenuEntry>emptyList(), null), true, false, false);
        AppMenuSearchView search = null;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (recycler.getChildAt(i) instanceof AppMenuSearchView) {
                search = (AppMenuSearchView) recycler.getChildAt(i);
            }
        }
        assertTrue(search != null);

        search.setQuery(" ab ", true);
        assertEquals(0, actions.valueCount());
        assertEquals(application.getString(R.string.search_message), ShadowToast.getTextOfLatestToast());

        search.setQuery(" cats ", true);
        assertEquals(new MenuAdapter.MenuAction.Search("cats"), actions.values().get(0));
        assertEquals("", search.getQuery().toString());
    }
}
