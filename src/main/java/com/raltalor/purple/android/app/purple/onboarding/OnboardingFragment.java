package com.raltalor.purple.android.app.purple.onboarding;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskApplication;

import java.util.Collections;

import mu.KLogging;

/**
 * The HTML onboarding: shows the page at {@code app_onboarding_url} (a dynamic resource) in a web view. The page
 * closes it through the JavaScript object {@link OnboardingJavascriptInterface.Companion.INTERFACE_NAME}
 * ({@code closeOnboarding(showAgain)}); action URLs of the page are filtered while it shows ({@link NoopActionUrlManager}).
 * Opened by {@code purple://app/onboarding/app_start/open}.
 */
public final class OnboardingFragment extends PurpleAppBaseFragment implements OnboardingListener {

    public static final Companion Companion = new Companion();

    static final String ARG_APP_START = "onboarding_app_start";

    public KioskApplication kioskService;
    public ActionUrlManager actionUrlManager;
    public MetadataManager urlActionSettings;

    private HtmlOnboardingFragmentViewModel viewModel;

    public static final class Companion extends KLogging {
        private Companion() {
        }
    }

    /**
     * @param appStart true when the onboarding shows at the app's start: closed for good ({@code showAgain} false),
     *                 it is recorded as shown
     */
    public static OnboardingFragment newInstance(boolean appStart) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_APP_START, appStart);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleActivityComponent purpleActivityComponent) {
        purpleActivityComponent.inject(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        // the onboarding page brings its own title: no action bar setup
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(this, getViewModelFactory()).get(HtmlOnboardingFragmentViewModel.class);
        final ActionUrlManager filteringActionUrlManager = new NoopActionUrlManager(actionUrlManager);
        WebView webView = view.findViewById(R.id.webview_onboarding);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(new OnboardingJavascriptInterface(this), OnboardingJavascriptInterface.Companion.INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the page's own files load in place; action URLs are swallowed while the onboarding shows
                return !url.startsWith("file:") && filteringActionUrlManager.handleActionUrl(url, Collections.emptyMap());
            }
        });
        viewModel.getOnboardingUrl().observe(this, (Optional<String> url) -> {
            if (url != null && url.isPresent()) {
                webView.loadUrl(url.get());
            } else {
                Companion.getLogger().warn("No onboarding page: closing the onboarding");
                close();
            }
        });
    }

    @Override
    public void onCloseOnboarding(boolean showAgain) {
        if (requireArguments().getBoolean(ARG_APP_START)) {
            viewModel.closeOnboarding(showAgain);
        }
        close();
    }

    private void close() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            fragmentManager.beginTransaction().remove(this).commit();
        }
    }

    private Bundle requireArguments() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments : Bundle.EMPTY;
    }
}
