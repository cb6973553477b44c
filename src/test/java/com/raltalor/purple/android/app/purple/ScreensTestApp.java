package com.raltalor.purple.android.app.purple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.kiosk.KioskActivityMembersInjector;
import com.raltalor.purple.android.app.purple.kiosk.PurpleAppKioskModule;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.kiosk.ShareIntentProvider;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivityInjector;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterModule;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivityInjector;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog_MembersInjector;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.backend.KioskBackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application of the screens' tests: it hands the activities the app's real start services (configuration,
 * app status on the backend stand-in, the initialization with the status tasks, the action-url delegate) and, as
 * the kiosk module, {@link TestKiosk}, whose home screen lists the kiosk's issue names. Tests call
 * {@link #connect(KioskBackendServer)} first.
 */
public class ScreensTestApp extends Application implements ActivityComponent {

    public AppConfig config;
    public AppStatusManager statusManager;
    public AppInitializationManager initializationManager;
    public KioskApplication kiosk;
    public final ActionUrlDelegateImpl actionUrlDelegate = new ActionUrlDelegateImpl();
    public final List<String> handledUrls = new ArrayList<>();
    public PresenterManager presenterManager;
    /** What the reader activity hands its presenter; none unless a test sets it. */
    public com.raltalor.purple.android.presenter.PresenterDependencies presenterDependencies;
    public SimplePersistentDataService storage;
    public com.raltalor.purple.android.app.purple.rating.RatingManager ratingManager;
    public final io.reactivex.subjects.PublishSubject<com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent> lifecycle =
            io.reactivex.subjects.PublishSubject.create();

    /** The kiosk module of the tests: its home screen shows the issue names it was given, in its arguments. */
    public static class TestKiosk extends KioskApplication {
        TestKiosk(Application application) {
            super(application);
        }

        @Override public com.raltalor.purple.android.kiosk.entitlement.EntitlementManager getEntitlementManager() { throw new UnsupportedOperationException(); }
        @Override public StoreManager getStore() { throw new UnsupportedOperationException(); }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return HomeFragment.class; }
        @Override public KioskManager getKioskManager() { throw new UnsupportedOperationException(); }
        @Override public IssueStorage getStorage() { throw new UnsupportedOperationException(); }
        @Override public DownloadState getKioskSettings() { throw new UnsupportedOperationException(); }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "screens-test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }

    /** The test kiosk's home screen: a text with its argument {@code TITLE}. */
    public static class HomeFragment extends KioskFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            text.setText(getArguments() == null ? "Kiosk" : getArguments().getString("TITLE", "Kiosk"));
            return text;
        }
        @Override protected void clearViews() { }
        @Override protected void saveState(Bundle savedState) { }
        @Override public void showFragment(android.support.v4.app.Fragment fragment) { }
        @Override public ActionBarConfig getActionBarConfig() { return null; }
    }

    private final ActionUrlManager actionUrlManager = new ActionUrlManager() {
        @Override public void addActionUrlHandler(ActionUrlHandler handler) { }
        @Override public void removeActionUrlHandler(ActionUrlHandler handler) { }
        @Override
        public boolean handleActionUrl(String url, Map<String, String> parameters) {
            handledUrls.add(url);
            return url.startsWith("purple://");
        }
    };

    public void connect(KioskBackendServer server) {
        storage = new SimplePersistentDataService(getResources(),
                getSharedPreferences("app_settings", Context.MODE_PRIVATE));
        config = new AppConfig(this, new PurpleSettingsManager(this, storage), null);
        AppStatusAPI api = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .baseUrl(server.url()).build().create(AppStatusAPI.class);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        statusManager = new AppStatusManager(this, config, new ConnectivityServiceImpl(this, connectivityManager), storage, api);
        initializationManager = new AppInitializationManager();
        initializationManager.addTask(new AppStatusInitialization(() -> statusManager));
        initializationManager.addTask(new DynamicConfigInitialization(() -> statusManager, () -> config));
        kiosk = new TestKiosk(this);
        kiosk.setActivityClass(PurpleKioskActivity.class);
        ratingManager = new com.raltalor.purple.android.app.purple.rating.RatingManager(storage, config, () -> lifecycle);
    }

    private void injectBase(PurpleBaseActivity activity) {
        PurpleBaseActivityInjector.injectStatusManager(activity, statusManager);
        PurpleBaseActivityInjector.injectActionUrlManager(activity, actionUrlManager);
        PurpleBaseActivityInjector.injectAppConfigurationManager(activity, config);
        PurpleBaseActivityInjector.injectKioskContext(activity, kiosk);
    }

    private void injectMenu(PurpleAppMenuBaseActivity activity) {
        injectBase(activity);
        PurpleAppMenuBaseActivityInjector.injectNavigator(activity, new ShareIntentProvider(this, config));
        PurpleAppMenuBaseActivityInjector.injectRatingManager(activity, ratingManager);
    }

    /** The side menu that the kiosk and the reader host: the shipped default menu, its taps to the action urls above. */
    private void injectAppMenu(com.raltalor.purple.android.app.purple.menu.AppMenuFragment target) {
        com.raltalor.purple.android.app.tracking.TrackingManager tracking =
                com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub(com.raltalor.purple.android.app.tracking.TrackingManager.class);
        com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager menu = new com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager(
                this, com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub(com.raltalor.purple.android.app.FontManager.class), config,
                tracking, new org.simpleframework.xml.core.Persister(),
                com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub(com.raltalor.purple.android.app.errors.ErrorReporter.class));
        PurpleAppBaseFragmentInjector.injectTrackingManager(target, tracking);
        PurpleAppBaseFragmentInjector.injectViewModelFactory(target, new ViewModelFactory(Collections.singletonMap(
                com.raltalor.purple.android.app.purple.menu.AppMenuFragmentViewModel.class,
                com.raltalor.purple.android.app.purple.menu.AppMenuFragmentViewModelFactory.create(() -> menu, () -> config, () -> tracking)::get)));
        com.raltalor.purple.android.app.purple.menu.AppMenuFragment_MembersInjector.injectStatusHandler(target,
                new com.raltalor.purple.android.app.purple.status.ResourceManager(this, storage, null, null, null));
        com.raltalor.purple.android.app.purple.menu.AppMenuFragment_MembersInjector.injectActionUrlManager(target, actionUrlManager);
    }

    @Override
    public PurpleApplicationComponent getApplicationComponent() {
        return new PurpleApplicationComponent() {
            @Override public void inject(com.raltalor.purple.android.app.purple.push.FcmIntentService service) { }
            @Override public void inject(com.raltalor.purple.android.app.purple.tracking.InstallReceiver receiver) { }
            @Override public PurpleApplication inject(PurpleApplication application) { return application; }
            @Override public AppConfig appConfigurationManager() { return config; }
            @Override public com.raltalor.purple.android.app.tracking.TrackingManager trackingManager() { return null; }
            @Override public PresenterManager presenterManager() { return presenterManager; }
            @Override public com.raltalor.purple.android.kiosk.KioskContext kioskContext() { return kiosk; }
            @Override
            public PurpleActivityComponent.Builder activityComponentBuilder() {
                return new PurpleActivityComponent.Builder() {
                    @Override public PurpleActivityComponent.Builder activity(Activity activity) { return this; }
                    @Override public PurpleActivityComponent build() { return activityComponent(); }
                };
            }
        };
    }

    private PurpleActivityComponent activityComponent() {
        return new PurpleActivityComponent() {
            @Override
            public void inject(SplashActivity target) {
                injectBase(target);
                SplashActivityInjector.injectInitializationManager(target, initializationManager);
            }

            @Override
            public void inject(RoutingActivity target) {
                RoutingActivityMembersInjector.injectKioskManager(target, kiosk);
            }

            @Override
            public void inject(com.raltalor.purple.android.app.purple.rating.RatingDialogFragment target) {
                com.raltalor.purple.android.app.purple.rating.RatingDialogFragment_MembersInjector.injectActionUrlManager(target, actionUrlManager);
                com.raltalor.purple.android.app.purple.rating.RatingDialogFragment_MembersInjector.injectAppConfigurationManager(target, config);
            }

            @Override
            public void inject(com.raltalor.purple.android.app.purple.menu.AppMenuFragment target) {
                injectAppMenu(target);
            }

            @Override
            public void inject(ForceUpdateDialog target) {
                ForceUpdateDialog_MembersInjector.injectStatusManager(target, statusManager);
                ForceUpdateDialog_MembersInjector.injectAppConfig(target, config);
            }

            @Override
            public PurpleKioskActivityComponent.Builder kioskComponentBuilder() {
                return new PurpleKioskActivityComponent.Builder() {
                    @Override public PurpleKioskActivityComponent.Builder purpleAppKioskModule(PurpleAppKioskModule module) { return this; }
                    @Override
                    public PurpleKioskActivityComponent build() {
                        return activity -> {
                            injectMenu(activity);
                            KioskActivityMembersInjector.injectBookmarks(activity, actionUrlDelegate);
                        };
                    }
                };
            }

            @Override
            public PurplePresenterActivityComponent.Builder presenterComponentBuilder() {
                return new PurplePresenterActivityComponent.Builder() {
                    @Override public PurplePresenterActivityComponent.Builder purplePresenterModule(PurplePresenterModule module) { return this; }
                    @Override
                    public PurplePresenterActivityComponent build() {
                        return activity -> {
                            injectMenu(activity);
                            PurplePresenterActivityInjector.injectPresenterManager(activity, presenterManager);
                            PurplePresenterActivityInjector.injectPresenter(activity, presenterDependencies);
                            PurplePresenterActivityInjector.injectActionUrlDelegate(activity, actionUrlDelegate);
                        };
                    }
                };
            }
        };
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the activity's visible views, in the order of the view tree. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
