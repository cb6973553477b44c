package com.raltalor.purple.android.kiosk.purple.entitlement;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.proxy;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModel;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.DefaultActionUrlManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.errors.PreviewAppErrorReporter;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.AbstractKioskFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.FragmentNavigator;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskComponent;
import com.raltalor.purple.android.kiosk.purple.KioskEntitlementLoginFragmentComponent;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestKiosk;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestStore;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextInjector;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragmentMembersInjector;

import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.inject.Provider;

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

/**
 * Forced login at the app's start, with {@code kiosk_entitlement_app_start_login_enabled} on: the kiosk activity's
 * home ({@link PurpleKioskFragment}) starts with the login screen of the real fragment factory, which a wrong
 * password leaves in place and a login against the backend stand-in closes, back to the kiosk. Continuing without a
 * login ({@code purple://kiosk/open}) opens the kiosk's issues unless the login is forced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class AppStartLoginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestKiosk backend;
    private TestStore stack;
    private PurpleKioskContext kiosk;
    private KioskManagerImpl manager;
    private boolean forced;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.trampolineRx();
        ScreensTestApp app = (ScreensTestApp) RuntimeEnvironment.getApplication();
        backend = new TestKiosk(null).serve(folder, stub(SettingsManager.class), KioskTestSupport.news(1, "", ""));
        app.connect(backend.server);
        backend.server.entitlements().addAccount("reader", "secret", Collections.singletonList("subscriber"),
                Collections.emptyList(), Collections.emptyList());
        KioskAppConfig config = new KioskAppConfig(app, null) {
            @Override
            public boolean isEntitlementAppStartLoginEnabled() { // R.bool.kiosk_entitlement_app_start_login_enabled
                return true;
            }

            @Override
            public boolean isEntitlementAppStartForcedLoginEnabled() {
                return forced;
            }

            @Override
            public boolean isConfigFeatureEnabled() { // the app's configuration: no OAuth login
                return false;
            }
        };
        stack = new TestStore(backend.server, config);
        KioskFragmentFactory screens = new PurpleKioskFragmentFactory(config) {
            @Override
            public Fragment createPublicationFragment(String publicationEid) {
                return new Fragment(); // the publication screen is not under test
            }
        };
        KioskComponent component = new KioskComponent() {
            @Override
            public void inject(PurpleKioskContext context) {
                PurpleKioskContextInjector.injectKioskFragmentFactory(context, screens);
            }

            @Override
            public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
                return proxy(PurpleKioskContextActivityComponent.Builder.class,
                        (builder, method, args) -> method.getName().equals("build") ? screens(config, screens) : builder);
            }
        };
        kiosk = new PurpleKioskContext(app, proxy(KioskComponent.Builder.class,
                (builder, method, args) -> method.getName().equals("build") ? component : builder));
        kiosk.setActivityClass(PurpleKioskActivity.class);
        kiosk.setKioskProvider(() -> stack.eventBus);
        kiosk.setMenuProvider(() -> stub(MenuManager.class));
        kiosk.setContentManagerProvider(backend::getContentManager);
        manager = backend.manage(kiosk);
        app.kiosk = kiosk;
    }

    @After
    public void tearDown() {
        backend.server.stop();
        KioskTestSupport.resetRx();
    }

    @Test
    public void theKioskStartsWithTheLoginWhichOnlyALoginCloses() {
        FragmentActivity activity = Robolectric.buildActivity(PurpleKioskActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        KioskEntitlementLoginFragment login = login(activity);
        assertNotNull("no login at the start", login);
        assertEquals(LoginMode.APP_START_LOGIN, login.getLoginMode());

        logIn(login, "reader", "wrong");
        assertFalse(stack.entitlement.isLoggedIn());
        assertNotNull(login(activity));

        logIn(login, "reader", "secret");
        assertTrue(stack.entitlement.isLoggedIn());
        assertEquals(null, login(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PurpleKioskFragment);
    }

    @Test
    public void continuingWithoutALoginOpensTheKioskIssues() {
        FragmentActivity activity = Robolectric.buildActivity(PurpleKioskActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login(activity));

        assertTrue(openKiosk(activity));
        assertFalse(stack.entitlement.isLoggedIn());
        assertEquals(null, login(activity));
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(Fragment.class, home.getChildFragmentManager().findFragmentById(R.id.container_fragment).getClass());
    }

    @Test
    public void aForcedLoginStaysOnTheOpenedKiosk() {
        forced = true;
        FragmentActivity activity = Robolectric.buildActivity(PurpleKioskActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment start = activity.getSupportFragmentManager().findFragmentById(R.id.container);

        assertTrue(openKiosk(activity));
        assertNotSame(start, activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertNotNull(login(activity));
    }

    /** {@code purple://kiosk/open}, as the HTML login fires it on continue, through the app's action url manager. */
    private boolean openKiosk(FragmentActivity activity) {
        DefaultActionUrlManager urls = new DefaultActionUrlManager(activity);
        urls.addActionUrlHandler(manager);
        boolean handled = urls.handleActionUrl("purple://kiosk/open");
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The login screen shown in the kiosk home's container, if any. */
    private static KioskEntitlementLoginFragment login(FragmentActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment shown = home == null ? null : home.getChildFragmentManager().findFragmentById(R.id.container_fragment);
        return shown instanceof KioskEntitlementLoginFragment ? (KioskEntitlementLoginFragment) shown : null;
    }

    private static void logIn(KioskEntitlementLoginFragment login, String username, String password) {
        ((EditText) login.getView().findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.getView().findViewById(R.id.edit_password)).setText(password);
        login.getView().findViewById(R.id.btn_entitlement_login_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The kiosk's activity component: it injects the home and the native login as the kiosk component does. */
    private PurpleKioskContextActivityComponent screens(KioskAppConfig config, KioskFragmentFactory screens) {
        return proxy(PurpleKioskContextActivityComponent.class, (component, method, args) -> {
            switch (method.getName()) {
                case "getKioskAppConfig":
                    return config;
                case "getKioskEventBus":
                    return stack.eventBus;
                case "kioskEntitlementLoginComponentBuilder":
                    return loginComponent(config, screens);
                case "inject":
                    if (args[0] instanceof PurpleKioskFragment) {
                        PurpleKioskFragment home = (PurpleKioskFragment) args[0];
                        AbstractKioskFragmentMembersInjector.injectConnectivityMonitor(home, stack.connectivity);
                        AbstractKioskFragmentMembersInjector.injectKioskAppConfig(home, config);
                        AbstractKioskFragmentMembersInjector.injectEntitlementManager(home, stack.entitlement);
                        PurpleKioskFragmentMembersInjector.injectPromoHelper(home,
                                new FragmentNavigator(home.getActivity(), home.getChildFragmentManager()));
                        PurpleKioskFragmentMembersInjector.injectPromoManager(home, kiosk);
                        PurpleKioskFragmentMembersInjector.injectPromoTracker(home, screens);
                        PurpleKioskFragmentMembersInjector.injectTrackingManager(home, new PreviewAppErrorReporter());
                        PurpleKioskFragmentMembersInjector.injectViewModelFactory(home, new ViewModelFactory(
                                Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(KioskFragmentViewModel.class,
                                        () -> new KioskFragmentViewModel(manager, backend.storage, stack.store, config, stack.preferences))));
                    }
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private Object loginComponent(KioskAppConfig config, KioskFragmentFactory screens) {
        KioskEntitlementModule[] module = new KioskEntitlementModule[1];
        return Proxy.newProxyInstance(KioskEntitlementLoginFragmentComponent.class.getClassLoader(), new Class<?>[]{
                KioskEntitlementLoginFragmentComponent.class, KioskEntitlementLoginFragmentComponent.Builder.class},
                (component, method, args) -> {
                    if (method.getName().equals("kioskEntitlementModule")) {
                        module[0] = (KioskEntitlementModule) args[0];
                    } else if (method.getName().equals("inject")) {
                        KioskEntitlementLoginFragment login = (KioskEntitlementLoginFragment) args[0];
                        KioskEntitlementLoginFragmentMembersInjector.injectEntitlementLoginPresenterProvider(login,
                                () -> module[0].createPresenter(config, stack.entitlement, stack.store, manager,
                                        stack.connectivity, null, kiosk, screens, stack.eventBus));
                        KioskEntitlementLoginFragmentMembersInjector.injectMenuManager(login, stub(MenuManager.class));
                        return null;
                    }
                    return component;
                });
    }
}
