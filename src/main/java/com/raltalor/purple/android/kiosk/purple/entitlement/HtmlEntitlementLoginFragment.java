package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.WebViewCallback;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The entitlement login as a web page ({@link HtmlEntitlementLoginFragmentViewModel} picks it). The page signs the
 * user in with the backend itself and hands the result to the app as the action URL
 * {@code purple://kiosk/entitlement/login/perform?token=..&roles=..&login_name=..&refresh_token=..&success_url=..},
 * which goes to the app's {@link ActionUrlManager} (the kiosk manager logs in with it). The page closes the screen
 * with {@code _browser.close()}; how it closes depends on the {@link LoginMode}.
 */
public final class HtmlEntitlementLoginFragment extends KioskBaseFragment implements WebViewCallback {

    private static final Logger LOG = LoggerFactory.getLogger(HtmlEntitlementLoginFragment.class);

    private static final String ARG_LOGIN_MODE = "login_mode";

    /** The menu entry of the login screen, marked while it shows. */
    private static final String MENU_ENTRY_LOGIN = "purple://kiosk/entitlement/login/open";

    /** Where a login shown at the app start continues. */
    private static final String ACTION_URL_KIOSK = "purple://kiosk/open";

    @Inject
    ActionUrlManager actionUrlManager;

    @Inject
    MenuManager menuManager;

    @Inject
    KioskApplication kioskContext;

    private HtmlEntitlementLoginFragmentViewModel viewModel;

    private PurpleWebView webView;

    private View progress;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static HtmlEntitlementLoginFragment newInstance(LoginMode loginMode) {
        HtmlEntitlementLoginFragment fragment = new HtmlEntitlementLoginFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_LOGIN_MODE, loginMode.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    public LoginMode getLoginMode() {
        Bundle arguments = getArguments();
        String mode = arguments != null ? arguments.getString(ARG_LOGIN_MODE) : null;
        return mode != null ? LoginMode.valueOf(mode) : LoginMode.NORMAL;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.htmlEntitlementLoginComponentBuilder()
                .bindHtmlEntitlementLoginFragment(this)
                .bindLoginMode(getLoginMode())
                .build()
                .inject(this);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kiosk_entitlement_login_html, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = view.findViewById(R.id.container_progress);
        webView = view.findViewById(R.id.webview);
        webView.addCallback(this);
        webView.configure(DisplayMode.EMBEDDED, false, false, true);
        webView.setKioskContext(kioskContext);
        webView.initialize();
        webView.setWebViewClient(new LoginPageClient());
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        viewModel = ViewModelProviders.of(this, getViewModelFactory()).get(HtmlEntitlementLoginFragmentViewModel.class);
        viewModel.getViewState().observe(this, this::showState);
        viewModel.getEvents().observe(this, this::onEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        menuManager.removeItem(MENU_ENTRY_LOGIN);
        disposables.add(viewModel.getLoadingState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLoading, e -> LOG.warn("Login state not available", e)));
    }

    @Override
    public void onStop() {
        disposables.clear();
        super.onStop();
    }

    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onRemoveViewReferences() {
        super.onRemoveViewReferences();
        if (webView != null) {
            webView.removeCallback(this);
        }
        webView = null;
        progress = null;
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return new ActionBarConfig(true, false, false, getString(R.string.entitlement_login), false, false, true, false);
    }

    /** The page asked to close ({@code _browser.close()}): the view model decides by the login mode. */
    @Override
    public void onFinished() {
        viewModel.closeRequested();
    }

    private void showState(HtmlEntitlementLoginFragmentViewModel.ViewState state) {
        if (state instanceof HtmlEntitlementLoginFragmentViewModel.ViewState.Loaded) {
            showLoading(false);
            if (webView != null && webView.getUrl() == null) {
                webView.loadUrl(((HtmlEntitlementLoginFragmentViewModel.ViewState.Loaded) state).getUrl());
            }
        } else if (state instanceof HtmlEntitlementLoginFragmentViewModel.ViewState.Error) {
            LOG.warn("The login page could not be loaded", ((HtmlEntitlementLoginFragmentViewModel.ViewState.Error) state).getError());
            closeIfPossible();
        } else {
            showLoading(true);
        }
    }

    private void onEvent(HtmlEntitlementLoginFragmentViewModel.Event event) {
        if (event instanceof HtmlEntitlementLoginFragmentViewModel.Event.CloseEvent) {
            closeIfPossible();
        } else if (event instanceof HtmlEntitlementLoginFragmentViewModel.Event.ContinueToKioskEvent) {
            actionUrlManager.handleActionUrl(ACTION_URL_KIOSK);
        }
    }

    private void showLoading(boolean loading) {
        if (progress != null) {
            progress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The login page's own links load in place; the app's action URLs (the login result among them) go to the app. */
    private final class LoginPageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:") || url.startsWith("about:")) {
                return false;
            }
            return actionUrlManager.handleActionUrl(url);
        }
    }
}
