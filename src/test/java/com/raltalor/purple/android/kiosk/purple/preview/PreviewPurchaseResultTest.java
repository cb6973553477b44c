package com.raltalor.purple.android.kiosk.purple.preview;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.common.collect.ImmutableMap;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.errors.PreviewAppErrorReporter;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.AbstractKioskFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskComponent;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentViewModelFactory;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoViewMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.kiosk.purple.KioskModuleHelperFactory;
import com.raltalor.purple.android.kiosk.purple.KioskPublicationIssuesFragment;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextInjector;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigPair;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The issue preview's result {@code SHOW_PURCHASE_SCREEN}: the kiosk activity that opened the preview from an issue
 * cover hands the result to its kiosk screen, whose publication screen then shows the purchase screen of the issue.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ScreensTestApp.class)
public class PreviewPurchaseResultTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ScreensTestApp app = (ScreensTestApp) RuntimeEnvironment.getApplication();
    private KioskTestSupport.TestKiosk backend;
    private PurpleKioskContext kiosk;
    private final KioskAppConfig appConfig = new KioskAppConfig(app, null);
    /** The purchase screens the kiosk's fragment factory made, by content id. */
    private final List<String> purchaseScreens = new ArrayList<>();
    private final Fragment purchaseScreen = new Fragment();

    @After
    public void tearDown() {
        backend.server.stop();
    }

    @Test
    public void thePreviewsShowPurchaseScreenResultOpensThePurchaseScreenInTheKiosk() throws Exception {
        backend = new KioskTestSupport.TestKiosk(KioskEventBusImpl::new)
                .serve(folder, KioskTestSupport.noSettings(), KioskTestSupport.news(1, " paid=\"true\"", ""));
        app.connect(backend.server);
        kiosk = new PurpleKioskContext(app, new Component());
        kiosk.setActivityClass(PurpleKioskActivity.class);
        kiosk.setContentManagerProvider(backend::getContentManager);
        app.kiosk = kiosk;
        kiosk.initKiosk();
        ActivityController<PurpleKioskActivity> controller = Robolectric.buildActivity(PurpleKioskActivity.class,
                PurpleKioskActivity.createIntent(app)).setup();
        PurpleKioskFragment home = (PurpleKioskFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        View[] cover = new View[1];
        ScreensTestApp.waitFor(() -> (cover[0] = home.getView().findViewById(R.id.img_issue_thumb)) != null);

        cover[0].performClick(); // the issue cell opens the preview for a result
        ShadowActivity.IntentForResult preview = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(KioskIssuePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // the preview asks for the purchase (as its issue cell does for an issue not bought) and closes
        String contentId = IssueUtils.findIssueById(backend.manager.loadKiosk().blockingGet(), "news-1").getUrl();
        controller.pause().stop();
        shadowOf(controller.get()).receiveResult(preview.intent, KioskIssuePreviewActivity.RESULT_SHOW_PURCHASE_SCREEN,
                new Intent("SHOW_PURCHASE_SCREEN").putExtra("EXTRA_ISSUE_CONTENT_ID", contentId).putExtra("EXTRA_ISSUE_ID", "news-1"));
        controller.start().resume();
        ScreensTestApp.waitFor(() -> !purchaseScreens.isEmpty());

        assertEquals(Collections.singletonList(contentId), purchaseScreens);
        assertSame(purchaseScreen, home.getChildFragmentManager().findFragmentById(R.id.container_fragment));
    }

    /** The kiosk's screens: the kiosk home with the publication screen; the purchase screen is recorded. */
    private final class Fragments extends KioskFragmentFactory {
        @Override public Fragment createHomeFragment() { return PurpleKioskFragment.newInstance(null); }
        @Override public Fragment createLoginFragment(LoginMode mode) { return new Fragment(); }
        @Override public Fragment createIssueDetailFragment(Publication2 p, ChannelConfigPair c, boolean first) { return new Fragment(); }
        @Override public Fragment createAccountFragment() { return new Fragment(); }
        @Override public Fragment createPublicationFragment(String id) { return KioskPublicationIssuesFragment.newInstanceForPublication(id); }
        @Override public Fragment createPurchaseFragment(String contentId, boolean subscription) {
            purchaseScreens.add(contentId);
            return purchaseScreen;
        }
    }

    /** The kiosk component over the backend stand-in: the kiosk home, its publication screen and issue cells. */
    private final class Component implements KioskComponent.Builder, KioskComponent {
        private final Fragments fragments = new Fragments();

        @Override public KioskComponent.Builder application(Application application) { return this; }
        @Override public KioskComponent.Builder kioskContext(PurpleKioskContext context) { return this; }
        @Override public KioskComponent build() { return this; }

        @Override
        public void inject(PurpleKioskContext context) {
            PurpleKioskContextInjector.injectKioskAppConfig(context, appConfig);
            PurpleKioskContextInjector.injectKioskManagerImpl(context, backend.manage(context));
            PurpleKioskContextInjector.injectKioskFragmentFactory(context, fragments);
            PurpleKioskContextInjector.injectStoreManager(context, backend.store);   // the kiosk hands activity results to it
        }

        @Override
        public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
            KioskModule[] module = new KioskModule[1];
            ViewModelFactory viewModels = new ViewModelFactory(ImmutableMap.of(KioskFragmentViewModel.class,
                    (javax.inject.Provider<ViewModel>) () -> KioskFragmentViewModelFactory.provideViewModel(() -> backend.manager,
                            () -> backend.storage, () -> backend.store, () -> appConfig, () -> KioskTestSupport.preferences("kiosk-prefs"))));
            PurpleKioskContextActivityComponent component = KioskTestSupport.proxy(PurpleKioskContextActivityComponent.class,
                    (proxy, method, args) -> {
                        if (method.getName().equals("inject")) {
                            inject(args[0], module[0], viewModels);
                        }
                        return null;
                    });
            return new PurpleKioskContextActivityComponent.Builder() {
                @Override public PurpleKioskContextActivityComponent.Builder activity(Activity activity) { return this; }
                @Override public PurpleKioskContextActivityComponent.Builder kioskModule(KioskModule kioskModule) {
                    module[0] = kioskModule;
                    return this;
                }
                @Override public PurpleKioskContextActivityComponent build() { return component; }
            };
        }

        private void inject(Object target, KioskModule module, ViewModelFactory viewModels) {
            if (target instanceof PurpleKioskFragment) {
                PurpleKioskFragment home = (PurpleKioskFragment) target;
                AbstractKioskFragmentMembersInjector.injectConnectivityMonitor(home, KioskTestSupport.connectivity());
                AbstractKioskFragmentMembersInjector.injectKioskAppConfig(home, appConfig);
                AbstractKioskFragmentMembersInjector.injectEntitlementManager(home, stub(EntitlementManager.class));
                PurpleKioskFragmentMembersInjector.injectPromoHelper(home, KioskModuleHelperFactory.provideKioskHelperFromModule(module));
                PurpleKioskFragmentMembersInjector.injectPromoManager(home, kiosk);
                PurpleKioskFragmentMembersInjector.injectPromoTracker(home, fragments);
                PurpleKioskFragmentMembersInjector.injectTrackingManager(home, new PreviewAppErrorReporter());
                PurpleKioskFragmentMembersInjector.injectViewModelFactory(home, viewModels);
            } else if (target instanceof KioskPublicationIssuesFragment) {
                KioskPublicationIssuesFragment issues = (KioskPublicationIssuesFragment) target;
                issues.viewModelFactory = viewModels;
                KioskMembersInjector.setConnectivityManager(issues, KioskTestSupport.connectivity());
                KioskMembersInjector.setDataStore(issues, backend.manager);
                KioskMembersInjector.setKioskCallbacks(issues, backend.storage);
                KioskMembersInjector.setKioskPresenter(issues, appConfig);
                KioskMembersInjector.setKioskFactory(issues, kiosk);
                KioskMembersInjector.setKioskSettings(issues, backend.store);
                KioskMembersInjector.setKioskAdapter(issues, fragments);
                KioskMembersInjector.setResourceHelper(issues, KioskTestSupport.preferences("kiosk-prefs"));
                KioskMembersInjector.setActionUrlManager(issues, stub(ActionUrlManager.class));
                KioskMembersInjector.setKioskNavigator(issues, stub(KioskEventBus.class));
            } else if (target instanceof KioskIssueInfoView) {
                KioskIssueInfoView cell = (KioskIssueInfoView) target;
                KioskIssueInfoViewMembersInjector.setDataStore(cell, backend.manager);
                KioskIssueInfoViewMembersInjector.setConnectivityManager(cell, KioskTestSupport.connectivity());
                KioskIssueInfoViewMembersInjector.setKioskCallbacks(cell, backend.storage);
                KioskIssueInfoViewMembersInjector.setKioskPresenter(cell, appConfig);
                KioskIssueInfoViewMembersInjector.setKioskSettings(cell, backend.store);
                KioskIssueInfoViewMembersInjector.setKioskAdapter(cell, fragments);
                KioskIssueInfoViewMembersInjector.setEntitlementManager(cell, stub(EntitlementManager.class));
                KioskIssueInfoViewMembersInjector.setKioskFactory(cell, kiosk);
                KioskIssueInfoViewMembersInjector.setKioskBuilder(cell, stub(DownloadState.class));
                KioskIssueInfoViewMembersInjector.initialize(cell);
            }
        }
    }
}
