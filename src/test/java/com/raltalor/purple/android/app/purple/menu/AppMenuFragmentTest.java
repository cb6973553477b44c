package com.raltalor.purple.android.app.purple.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragmentInjector;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.PurpleApplicationComponent;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.backend.KioskBackendServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

/**
 * The side menu fragment hosted in the kiosk activity's drawer, injected as the activity component does it: it lists the default
 * menu's entries and a tap hands the entry's action URL (with its label) to the app's action URL manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMenuFragmentTest.App.class)
public class AppMenuFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    /** The screens' test app, whose activity component also injects the menu fragment. */
    public static class App extends ScreensTestApp {
        final List<String> firedUrls = new ArrayList<>();

        @SuppressWarnings("unchecked")
        private static <T> T quiet(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        }

        @Override
        public PurpleApplicationComponent getApplicationComponent() {
            PurpleApplicationComponent base = super.getApplicationComponent();
            PurpleActivityComponent screens = base.activityComponentBuilder().build();
            TrackingManager tracking = quiet(TrackingManager.class);
            PurpleAppMenuManager menu = new PurpleAppMenuManager(this, quiet(FontManager.class), config, tracking,
                    new Persister(), quiet(ErrorReporter.class));
            // the app's role filter: the subscriptions entry needs the subscriber role
            new com.raltalor.purple.android.app.purple.UserRoleManager(storage, menu);
            ActionUrlManager urls = new ActionUrlManager() {
                @Override public void addActionUrlHandler(ActionUrlHandler handler) { }
                @Override public void removeActionUrlHandler(ActionUrlHandler handler) { }
                @Override public boolean handleActionUrl(String url, Map<String, String> parameters) {
                    firedUrls.add(url + " " + parameters);
                    return true;
                }
            };
            PurpleActivityComponent component = new PurpleActivityComponent() {
                @Override public com.raltalor.purple.android.app.purple.PurpleKioskActivityComponent.Builder kioskComponentBuilder() {
                    return screens.kioskComponentBuilder();
                }

                @Override
                public void inject(AppMenuFragment target) {
                    PurpleAppBaseFragmentInjector.injectTrackingManager(target, tracking);
                    PurpleAppBaseFragmentInjector.injectViewModelFactory(target, new ViewModelFactory(Collections.singletonMap(
                            AppMenuFragmentViewModel.class, AppMenuFragmentViewModelFactory.create(() -> menu, () -> config, () -> tracking)::get)));
                    AppMenuFragment_MembersInjector.injectStatusHandler(target, new ResourceManager(App.this, storage, null, null, null));
                    AppMenuFragment_MembersInjector.injectActionUrlManager(target, urls);
                }
            };
            return new PurpleApplicationComponent() {
                @Override public void inject(com.raltalor.purple.android.app.purple.push.FcmIntentService service) { }
                @Override public void inject(com.raltalor.purple.android.app.purple.tracking.InstallReceiver receiver) { }
                @Override public PurpleApplication inject(PurpleApplication application) { return application; }
                @Override public com.raltalor.purple.android.app.purple.config.AppConfig appConfigurationManager() { return config; }
                @Override public TrackingManager trackingManager() { return tracking; }
                @Override public com.raltalor.purple.android.presenter.PresenterManager presenterManager() { return presenterManager; }
                @Override public com.raltalor.purple.android.kiosk.KioskContext kioskContext() { return kiosk; }
                @Override
                public PurpleActivityComponent.Builder activityComponentBuilder() {
                    return new PurpleActivityComponent.Builder() {
                        @Override public PurpleActivityComponent.Builder activity(Activity activity) { return this; }
                        @Override public PurpleActivityComponent build() { return component; }
                    };
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.getRoot()).start();
        ((App) RuntimeEnvironment.getApplication()).connect(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMenuListsTheDefaultEntriesAndATapFiresTheEntrysActionUrl() {
        App app = (App) RuntimeEnvironment.getApplication();
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, PurpleKioskActivity.createIntent(app))
                .setup().get();   // it hosts the menu in its drawer
        RecyclerView list = kiosk.findViewById(R.id.recycler_appmenu);
        List<String> rows = new ArrayList<>();
        ScreensTestApp.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof AppMenuItemView) {
                    rows.add(((AppMenuItemView) list.getChildAt(i)).getText().toString());
                }
            }
            return !rows.isEmpty();
        });
        assertEquals(java.util.Arrays.asList("Kiosk", "Newsfeed", "Bookmarks", "Feedback", "Composer Connect", "Settings", "About"), rows);

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof AppMenuItemView && ((AppMenuItemView) row).getText().toString().equals("Bookmarks")) {
                row.performClick();
            }
        }
        ScreensTestApp.waitFor(() -> !app.firedUrls.isEmpty());
        assertEquals(Collections.singletonList("purple://app/bookmarks/open {label=Bookmarks}"), app.firedUrls);
    }
}
