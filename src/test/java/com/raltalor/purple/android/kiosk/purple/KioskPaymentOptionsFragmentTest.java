package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.proxy;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.webkit.WebViewClient;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.common.collect.ImmutableMap;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.DefaultActionUrlManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.StoreBridge;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.billing.google.GooglePlayBilling;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment_MembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenter;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigPair;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementLoginPresenter;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementModule;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginResponse;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseIssueFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragmentInjector;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.PresenterHostActivity;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestKiosk;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestStore;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The payment screens on the real store and login: the payment options (stacking the login, the subscriptions and the
 * codes), the screens that host them, and the HTML login page against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskPaymentOptionsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private boolean entitlementHiddenForSubscriptions;
    private String customUiUrl = "";
    private final List<Fragment> openedFragments = new ArrayList<>();
    private KioskAppConfig config;
    private TestStore stack;
    private EntitlementManager entitlement;
    private InAppBillingStandIn playStore;
    private StoreManager store;
    private Issue paidIssue;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.trampolineRx();
        backend = new KioskBackendServer(folder.getRoot()).start();
        config = new KioskAppConfig(RuntimeEnvironment.getApplication(), null) {
            @Override
            public boolean isEntitlementEnabled() {
                return true;
            }

            @Override
            public boolean isSubscriptionsEntitlementHidden() {
                return entitlementHiddenForSubscriptions;
            }

            @Override
            public boolean isCouponsEnabled() {
                return true;
            }

            @Override
            public boolean isEntitlementCustomUiEnabled() {
                return true;
            }

            @Override
            public boolean isConfigFeatureEnabled() {
                return false;
            }

            @Override
            public String getEntitlementCustomUiLoginUrl() {
                return customUiUrl;
            }

            @Override
            public boolean isSubscriptionCustomUiEnabled() {
                return true;
            }

            @Override
            public String getSubscriptionCustomUiUrl() {
                return customUiUrl;
            }
        };
        stack = new TestStore(backend, config);
        entitlement = stack.entitlement;
        playStore = stack.playStore;
        store = stack.store;
    }

    @After
    public void tearDown() {
        backend.stop();
        PresenterHostActivity.component = null;
        KioskTestSupport.resetRx();
    }

    private FragmentManager showPaymentOptions() throws Exception {
        KioskPaymentOptionsFragment options = KioskPaymentOptionsFragment.create();
        show(options);
        return options.getChildFragmentManager();
    }

    private <T extends Fragment> T show(T fragment) {
        Application app = stack.app;
        KioskEventBusImpl eventBus = stack.eventBus;
        ConnectivityServiceImpl connectivity = stack.connectivity;
        // the kiosk as it stands after a sync of an empty catalog
        TestKiosk kioskContext = stack.kiosk;
        kioskContext.opened = openedFragments;
        KioskFragmentFactory home = new KioskFragmentFactory() {
            @Override public Fragment createHomeFragment() { return new Fragment(); }
            @Override public Fragment createLoginFragment(LoginMode loginMode) { return null; }
            @Override public Fragment createIssueDetailFragment(Publication2 publication, ChannelConfigPair channel, boolean puffinEnabled) { return null; }
            @Override public Fragment createPublicationFragment(String publicationEid) { return null; }
            @Override public Fragment createPurchaseFragment(String issueContentId, boolean isSubscriptionForIssuePurchase) { return null; }
            @Override public Fragment createAccountFragment() { return null; }
        };
        kioskContext.setMenuProvider(() -> stub(MenuManager.class));
        ActionUrlManager actionUrls = new DefaultActionUrlManager(app);
        KioskManagerImpl kiosk = new KioskManagerImpl(app, kioskContext, stub(MenuManager.class),
                stub(IssueStorage.class), connectivity, null, null, null, store, stack.preferences, config, entitlement,
                actionUrls, null, null, null, null, null) {
            @Override
            public Single<Catalog> loadKiosk() {
                return Single.just(new Catalog());
            }

            @Override
            public Maybe<Issue> observeIssue(String issueId) {
                return paidIssue != null && paidIssue.getId().equals(issueId) ? Maybe.just(paidIssue) : Maybe.empty();
            }
        };
        AsyncOttoBus fragmentBus = new AsyncOttoBus("test");
        PresenterHostActivity.component = proxy(PurpleKioskContextActivityComponent.class, (proxy, method, args) -> {
            if (method.getName().equals("htmlEntitlementLoginComponentBuilder")) {
                return new LoginComponent(mode -> new HtmlEntitlementLoginFragmentViewModel(config,
                        stub(FontManager.class), stub(MetadataManager.class), kiosk, entitlement, mode),
                        fragmentBus, actionUrls, kioskContext);
            } else if (method.getName().equals("kioskEntitlementLoginComponentBuilder")) {
                return new NativeLoginComponent(module -> module.createPresenter(config, entitlement, store, kiosk,
                        connectivity, null, kioskContext, home, eventBus), kioskContext);
            } else if (method.getName().equals("getKioskAppConfig")) {
                return config;
            } else if (method.getName().equals("getKioskEventBus")) {
                return eventBus;
            } else if (args != null && args[0] instanceof KioskIssueInfoView) {
                KioskIssueInfoView view = (KioskIssueInfoView) args[0];
                KioskIssueInfoViewMembersInjector.setDataStore(view, kiosk);
                KioskIssueInfoViewMembersInjector.setConnectivityManager(view, connectivity);
                KioskIssueInfoViewMembersInjector.setKioskCallbacks(view, nothingDownloaded());
                KioskIssueInfoViewMembersInjector.setKioskPresenter(view, config);
                KioskIssueInfoViewMembersInjector.setKioskSettings(view, store);
                KioskIssueInfoViewMembersInjector.setKioskAdapter(view, home);
                KioskIssueInfoViewMembersInjector.setEntitlementManager(view, entitlement);
                KioskIssueInfoViewMembersInjector.setKioskFactory(view, kioskContext);
                KioskIssueInfoViewMembersInjector.setKioskBuilder(view, stub(DownloadState.class));
                KioskIssueInfoViewMembersInjector.initialize(view);
                return null;
            } else if (args == null || !(args[0] instanceof KioskBaseFragment)) {
                return null;
            }
            KioskBaseFragmentMembersInjector.injectEventBus((KioskBaseFragment) args[0], fragmentBus);
            KioskBaseFragmentMembersInjector.injectViewModelFactory((KioskBaseFragment) args[0], new ViewModelFactory(
                    ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(
                            HtmlManageSubscriptionsFragmentViewModel.class,
                            () -> new HtmlManageSubscriptionsFragmentViewModel(config, stub(FontManager.class)))));
            if (args[0] instanceof PurchaseIssueFragment) {
                PurchaseFragmentMembersInjector.injectKioskManagerImpl((PurchaseIssueFragment) args[0], kiosk);
                PurchaseFragmentMembersInjector.injectKioskContext((PurchaseIssueFragment) args[0], kioskContext);
            } else if (args[0] instanceof ManageSubscriptionsFragment) {
                ManageSubscriptionsFragmentMembersInjector.injectKioskContext((ManageSubscriptionsFragment) args[0], kioskContext);
            } else if (args[0] instanceof HtmlManageSubscriptionsFragment) {
                HtmlManageSubscriptionsFragmentMembersInjector.injectMenuManager((HtmlManageSubscriptionsFragment) args[0], kioskContext.getMenu());
                HtmlManageSubscriptionsFragmentMembersInjector.injectKioskContext((HtmlManageSubscriptionsFragment) args[0], kioskContext);
            }
            if (args[0] instanceof KioskPaymentOptionsFragment) {
                KioskPaymentOptionsFragmentMembersInjector.injectKioskAppConfig((KioskPaymentOptionsFragment) args[0], config);
                KioskPaymentOptionsFragmentMembersInjector.injectKioskManager((KioskPaymentOptionsFragment) args[0], kiosk);
            } else if (args[0] instanceof EntitlementFragment) {
                EntitlementFragment_MembersInjector.injectPresenter((EntitlementFragment) args[0], () ->
                        new EntitlementPresenter(config, entitlement, store, kiosk, connectivity, null, null, null, eventBus));
            } else if (args[0] instanceof SubscriptionsFragment) {
                SubscriptionsFragmentMembersInjector.injectPurchaseManager((SubscriptionsFragment) args[0], store);
                SubscriptionsFragmentMembersInjector.injectConnectivityMonitor((SubscriptionsFragment) args[0], connectivity);
                SubscriptionsFragmentMembersInjector.injectSubscriptionRepository((SubscriptionsFragment) args[0], kiosk);
            } else if (args[0] instanceof SubscriptionCodesFragment) {
                SubscriptionCodesFragmentInjector.injectKioskManagerImpl((SubscriptionCodesFragment) args[0], kiosk);
                SubscriptionCodesFragmentInjector.injectKioskAppConfig((SubscriptionCodesFragment) args[0], config);
                SubscriptionCodesFragmentInjector.injectStoreManager((SubscriptionCodesFragment) args[0], store);
                SubscriptionCodesFragmentInjector.injectConnectivityMonitor((SubscriptionCodesFragment) args[0], connectivity);
            }
            return null;
        });
        KioskTestSupport.show(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void thePaymentOptionsStackTheLoginTheSubscriptionsAndTheCodes() throws Exception {
        FragmentManager children = showPaymentOptions();

        assertTrue(children.findFragmentById(R.id.container_entitlement_fragment) instanceof EntitlementFragment);
        assertTrue(children.findFragmentById(R.id.container_subscriptions_fragment) instanceof SubscriptionsFragment);
        assertTrue(children.findFragmentById(R.id.container_subscription_codes_fragment) instanceof SubscriptionCodesFragment);
        View login = children.findFragmentById(R.id.container_entitlement_fragment).getView();
        assertEquals(View.VISIBLE, ((View) login.getParent()).getVisibility());
    }

    @Test
    public void whenTheEntitlementIsHiddenForSubscriptionsNoLoginIsOffered() throws Exception {
        entitlementHiddenForSubscriptions = true;

        FragmentManager children = showPaymentOptions();

        assertNull(children.findFragmentById(R.id.container_entitlement_fragment));
        assertTrue(children.findFragmentById(R.id.container_subscriptions_fragment) instanceof SubscriptionsFragment);
    }

    @Test
    public void manageSubscriptionsHostsThePaymentOptions() {
        ManageSubscriptionsFragment manage = show(ManageSubscriptionsFragment.newInstance());

        KioskPaymentOptionsFragment options = (KioskPaymentOptionsFragment)
                manage.getChildFragmentManager().findFragmentById(R.id.container_payment_options);
        assertTrue(options.getChildFragmentManager().findFragmentById(R.id.container_subscriptions_fragment)
                instanceof SubscriptionsFragment);
    }

    @Test
    public void theHtmlSubscriptionsScreenShowsItsPage() {
        customUiUrl = backend.url() + "subscriptions/manage.html";
        HtmlManageSubscriptionsFragment manage = show(HtmlManageSubscriptionsFragment.newInstance());
        PurpleWebView page = manage.getView().findViewById(R.id.webview);

        assertEquals(customUiUrl, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, manage.getView().findViewById(R.id.container_progress).getVisibility());
    }

    @Test
    public void thePurchaseScreenOffersTheStorePriceAndOnlyAPurchaseTheStoreMadeUnlocksTheIssue() {
        playStore.addProduct("news.2", "inapp", 1_990_000L, "EUR", "1,99 €");
        paidIssue = new Issue();
        paidIssue.setId("news-2");
        paidIssue.setPublicationId("news");
        paidIssue.setDisplayName("News 2");
        paidIssue.setPaid(true);
        paidIssue.setProductId("news.2");
        Publication2 news = new Publication2();
        news.setId("news");
        news.setCategories(Collections.singletonList(paidIssue));
        paidIssue.setEdition(news);
        Catalog catalog = new Catalog();
        catalog.setPublications(Collections.singletonList(news));
        PurchaseIssueFragment purchase = show(PurchaseIssueFragment.newInstance(paidIssue));
        store.downloadIssue(catalog, false).blockingAwait(); // the purchase sync after each kiosk sync
        Button price = purchase.getView().findViewById(R.id.btn_issue_control);
        assertEquals("1,99 €", price.getText().toString());
        assertTrue(purchase.getChildFragmentManager().findFragmentById(R.id.container_payment_options)
                instanceof KioskPaymentOptionsFragment);

        buyWith(price);
        assertFalse(store.isPurchased(paidIssue));

        playStore.approveNextPurchase();
        buyWith(price);
        assertTrue(store.isPurchased(paidIssue));
    }

    private void buyWith(Button price) {
        price.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InAppBillingStandIn.BuyFlowResult result = playStore.finishBuyFlow();
        store.onActivityResult(GooglePlayBilling.REQUEST_CODE_PURCHASE, result.resultCode, result.data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The issue storage as it stands before any download. */
    private static IssueStorage nothingDownloaded() {
        IssueStorage none = stub(IssueStorage.class);
        return proxy(IssueStorage.class, (proxy, method, args) ->
                method.getName().equals("getIssueState") ? IssueState.UNAVAILABLE : method.invoke(none, args));
    }

    @Test
    public void theSubscriptionsPageSubscribesThroughTheStoreAndHearsThatAnUnpaidFlowFailed() {
        customUiUrl = backend.url() + "subscriptions/manage.html";
        HtmlManageSubscriptionsFragment manage = show(HtmlManageSubscriptionsFragment.newInstance());
        PurpleWebView page = manage.getView().findViewById(R.id.webview);
        StoreBridge bridge = (StoreBridge) shadowOf(page).getJavascriptInterface(PurpleWebView.STORE_INTERFACE);

        bridge.subscribe("cb-1", "abo_month");
        shadowOf(Looper.getMainLooper()).idle();
        InAppBillingStandIn.BuyFlowResult unpaid = playStore.finishBuyFlow();
        store.onActivityResult(GooglePlayBilling.REQUEST_CODE_PURCHASE, unpaid.resultCode, unpaid.data);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("window.purple.store._onSubscribeFinished(\"cb-1\", {\"success\":false,\"error_code\":\"CANCELLED\"});",
                shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(store.isSubscribed("abo_month"));
    }

    @Test
    public void theHtmlLoginPageLogsInWithATokenTheBackendKnowsAndRefusesOthers() {
        backend.entitlements().addAccount("reader@example.com", "secret", Collections.singletonList("subscriber"),
                Collections.emptyList(), Collections.emptyList());
        customUiUrl = backend.url() + "entitlement/login.html";
        HtmlEntitlementLoginFragment login = show(HtmlEntitlementLoginFragment.newInstance(LoginMode.NORMAL));
        PurpleWebView page = login.getView().findViewById(R.id.webview);
        assertEquals(customUiUrl, shadowOf(page).getLastLoadedUrl());

        // the page answers with the login result as an action URL: a token the backend never issued is refused
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page,
                "purple://kiosk/entitlement/login/perform?token=forged&roles=subscriber&login_name=reader@example.com"));
        assertFalse(entitlement.isEntitled());

        // the page signed in with the backend: the token it got logs the app in
        LoginResponse session = stack.retrofit.create(EntitlementAPI.class).login("reader@example.com", "secret").blockingGet();
        client.shouldOverrideUrlLoading(page, "purple://kiosk/entitlement/login/perform?token=" + session.getAccessToken()
                + "&refresh_token=" + session.getRefreshToken() + "&roles=subscriber&login_name=reader@example.com");
        assertTrue(entitlement.isEntitled());
        assertEquals("reader@example.com", entitlement.getUsername());
        assertFalse(client.shouldOverrideUrlLoading(page, backend.url() + "entitlement/help.html"));
    }

    @Test
    public void theLoginAtTheAppStartRefusesUnknownCredentialsAndGoesOnToTheKioskAfterALogin() {
        backend.entitlements().addAccount("reader", "secret", Collections.singletonList("subscriber"),
                Collections.emptyList(), Collections.emptyList());
        KioskEntitlementLoginFragment login = show(KioskEntitlementLoginFragment.newInstance(LoginMode.APP_START_LOGIN));

        logIn(login, "reader", "wrong");
        assertFalse(entitlement.isEntitled());
        assertTrue(openedFragments.isEmpty());

        logIn(login, "reader", "secret");
        assertTrue(entitlement.isEntitled());
        assertEquals(1, openedFragments.size());
    }

    private static void logIn(KioskEntitlementLoginFragment login, String username, String password) {
        ((EditText) login.getView().findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.getView().findViewById(R.id.edit_password)).setText(password);
        login.getView().findViewById(R.id.btn_entitlement_login_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The native login's component for one module (login mode). */
    private static final class NativeLoginComponent implements KioskEntitlementLoginFragmentComponent,
            KioskEntitlementLoginFragmentComponent.Builder {
        private final Function<KioskEntitlementModule, EntitlementLoginPresenter> presenters;
        private final KioskApplication kioskContext;
        private KioskEntitlementModule module;

        NativeLoginComponent(Function<KioskEntitlementModule, EntitlementLoginPresenter> presenters, KioskApplication kioskContext) {
            this.presenters = presenters;
            this.kioskContext = kioskContext;
        }

        @Override
        public Builder kioskEntitlementModule(KioskEntitlementModule module) {
            this.module = module;
            return this;
        }

        @Override
        public KioskEntitlementLoginFragmentComponent build() {
            return this;
        }

        @Override
        public void inject(KioskEntitlementLoginFragment fragment) {
            KioskEntitlementLoginFragmentMembersInjector.injectEntitlementLoginPresenterProvider(fragment,
                    () -> presenters.apply(module));
            KioskEntitlementLoginFragmentMembersInjector.injectMenuManager(fragment, kioskContext.getMenu());
        }
    }

    /** The HTML login's component for one login mode, as the kiosk's activity component builds it. */
    private static final class LoginComponent implements HtmlEntitlementLoginComponent, HtmlEntitlementLoginComponent.Builder {
        private final Function<LoginMode, ViewModel> viewModels;
        private final AsyncOttoBus fragmentBus;
        private final ActionUrlManager actionUrls;
        private final KioskApplication kioskContext;
        private LoginMode mode;

        LoginComponent(Function<LoginMode, ViewModel> viewModels, AsyncOttoBus fragmentBus, ActionUrlManager actionUrls,
                       KioskApplication kioskContext) {
            this.viewModels = viewModels;
            this.fragmentBus = fragmentBus;
            this.actionUrls = actionUrls;
            this.kioskContext = kioskContext;
        }

        @Override
        public Builder bindHtmlEntitlementLoginFragment(HtmlEntitlementLoginFragment fragment) {
            return this;
        }

        @Override
        public Builder bindLoginMode(LoginMode mode) {
            this.mode = mode;
            return this;
        }

        @Override
        public HtmlEntitlementLoginComponent build() {
            return this;
        }

        @Override
        public void inject(HtmlEntitlementLoginFragment fragment) {
            KioskBaseFragmentMembersInjector.injectEventBus(fragment, fragmentBus);
            KioskBaseFragmentMembersInjector.injectViewModelFactory(fragment, new ViewModelFactory(
                    ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(
                            HtmlEntitlementLoginFragmentViewModel.class, () -> viewModels.apply(mode))));
            HtmlEntitlementLoginFragmentMembersInjector.injectActionUrlManager(fragment, actionUrls);
            HtmlEntitlementLoginFragmentMembersInjector.injectMenuManager(fragment, kioskContext.getMenu());
            HtmlEntitlementLoginFragmentMembersInjector.injectKioskContext(fragment, kioskContext);
        }
    }
}
