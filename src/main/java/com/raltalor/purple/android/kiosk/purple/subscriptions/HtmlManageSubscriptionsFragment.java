/*
 * Shows the manage-subscriptions screen as an embedded web page whose URL comes from a view
 * model's state stream. onViewCreated sets up the web view and restores any saved state, then
 * starts observing the view model. StateObserver sends Loading to the progress overlay, Loaded to
 * loadUrl, and Error to logging and closing the fragment. The web view reports completion back
 * through onFinished, which is registered in onViewCreated and unregistered in
 * onRemoveViewReferences. Every view lookup goes through findViewCache, which is emptied when the
 * view is destroyed so that views from an old hierarchy are never returned.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.f.LiveDataExtensions;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.WebViewCallback;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import java.util.HashMap;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import mu.KLogging;

/**
 * Subclass of {@link KioskBaseFragment} which shows the html-based manage subscriptions view.
 */
public final class HtmlManageSubscriptionsFragment extends KioskBaseFragment implements WebViewCallback {
    /**
     * Single shared instance; it supplies the logger used by showError and the factory behind
     * newInstance.
     */
    public static final Companion Companion = new Companion();
    /**
     * The injected fields are filled by performInjection; kioskContext must already be set when
     * onViewCreated casts it.
     */
    @Inject
    public KioskContext kioskContext;
    @Inject
    public MenuManager appMenuManager;
    @Inject
    public MetadataManager metadataManager;
    @Inject
    public ConnectivityService connectivityService;
    // Caches views looked up by id until the view is destroyed.
    private HashMap<Integer, View> findViewCache;
    /**
     * The view model is not built at construction but on the first getViewModel call, which
     * happens in onViewCreated.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelFactoryFunction());

    /**
     * Create a new instance of {@link HtmlManageSubscriptionsFragment}.
     *
     * @return the new instance of {@link HtmlManageSubscriptionsFragment}.
     */
    public static HtmlManageSubscriptionsFragment newInstance() {
        // Going through Companion means every instance starts with an empty arguments bundle.
        return Companion.newInstance();
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(AppResources.LayoutIds.fragment_kiosk_manage_subscriptions_html, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PurpleWebView webView = (PurpleWebView) findCachedView(AppResources.ViewIds.webview);
        // Registering this fragment lets the web view call onFinished, which closes the screen.
        webView.addCallback((WebViewCallback) this);
        webView.configure(DisplayMode.EMBEDDED, true, false, true);
        // This cast assumes the injected KioskContext is a KioskApplication; any other
        // implementation throws ClassCastException here.
        KioskApplication kioskContext = (KioskApplication) this.kioskContext;
        webView.setKioskContext(kioskContext);
        webView.initialize();
        // Saved state is restored before the observer is attached, so a restored page that leaves
        // getUrl non-null is not replaced by loadUrl.
        if (savedInstanceState != null) {
            ((PurpleWebView) findCachedView(AppResources.ViewIds.webview)).restoreState(savedInstanceState);
        }
        // this is the lifecycle owner, so StateObserver only receives ViewState values while the
        // fragment is active.
        LiveDataExtensions.observeWith(getViewModel().getViewState(), this, new StateObserver());
    }

    @Override
    public void onStart() {
        super.onStart();
        MenuManager appMenuManager = this.appMenuManager;
        // Removes the subscriptions menu entry on every start; appMenuManager is used without a
        // null check.
        appMenuManager.removeItem("purple://kiosk/subscriptions/open");
    }

    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        PurpleWebView webView = (PurpleWebView) findCachedView(AppResources.ViewIds.webview);
        // findCachedView returns null when the fragment has no root view, so saving is skipped in
        // that case.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onRemoveViewReferences() {
        super.onRemoveViewReferences();
        PurpleWebView webView = (PurpleWebView) findCachedView(AppResources.ViewIds.webview);
        if (webView != null) {
            // Unregistering stops the web view from calling onFinished on this fragment after its
            // views are released.
            webView.removeCallback((WebViewCallback) this);
        }
    }

    private HtmlManageSubscriptionsFragmentViewModel getViewModel() {
        Lazy viewModel$delegate = this.viewModel$delegate;
        return (HtmlManageSubscriptionsFragmentViewModel) viewModel$delegate.getValue();
    }

    /**
     * Loads only while the web view has no URL; for example, a second Loaded state after a page is
     * already showing does nothing.
     */
    private final void loadUrl(String url) {
        PurpleWebView webview = (PurpleWebView) findCachedView(AppResources.ViewIds.webview);
        if (webview.getUrl() == null) {
            // Hides the progress overlay that the Loading state showed, then starts the page load.
            showLoading(false);
            ((PurpleWebView) findCachedView(AppResources.ViewIds.webview)).loadUrl(url);
        }
    }

    private final void showError(Throwable error) {
        // ErrorMessage builds the log text only when the logger asks for it; the screen is then
        // closed instead of showing an error.
        Companion.getLogger().error(error, new ErrorMessage(error));
        closeIfPossible();
    }

    private final void showLoading(boolean loading) {
        FrameLayout container_progress = (FrameLayout) findCachedView(AppResources.ViewIds.container_progress);
        // INVISIBLE hides the overlay but keeps its place in the layout, unlike GONE.
        container_progress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        // Uses the same action bar settings as ManageSubscriptionsFragment, with the subscriptions
        // string as the title.
        return new ActionBarConfig(true, false, false, getString(AppResources.StringResources.subscriptions), false, false, true, false);
    }

    @Override
    public void onFinished() {
        // Called by the web view through WebViewCallback.
        closeIfPossible();
    }

    /**
     * The first lookup of an id calls findViewById and stores the result, and later lookups return
     * the stored view. A null result is stored too, and because get returns null for it, the id is
     * searched again on the next call.
     */
    public View findCachedView(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    /**
     * The cache can be rebuilt: the next findCachedView after clearing searches the current view
     * again.
     */
    public void clearFindViewCache() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps a recreated view from getting stale
        // references out of the cache.
        clearFindViewCache();
    }

    /**
     * Companion holding the logger and the factory method.
     */
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public final HtmlManageSubscriptionsFragment newInstance() {
            HtmlManageSubscriptionsFragment fragment = new HtmlManageSubscriptionsFragment();
            // An empty bundle, because the fragment needs no arguments.
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    /**
     * Handles state changes of {@link HtmlManageSubscriptionsFragmentViewModel}.
     */
    private final class StateObserver extends Lambda<Unit> implements Function1<HtmlManageSubscriptionsFragmentViewModel.ViewState, Unit> {
        StateObserver() {
            super(1);
        }

        /**
         * Called if the {@link HtmlManageSubscriptionsFragmentViewModel} changed its state.
         *
         * @param state the new state.
         */
        @Override
        public Unit invoke(HtmlManageSubscriptionsFragmentViewModel.ViewState state) {
            // Loading is a singleton and is matched by equality, while Loaded and Error are
            // matched by type; any other state is ignored.
            if (Intrinsics.areEqual(state, HtmlManageSubscriptionsFragmentViewModel.ViewState.Loading.INSTANCE)) {
                showLoading(true);
            } else if (state instanceof HtmlManageSubscriptionsFragmentViewModel.ViewState.Loaded) {
                loadUrl(((HtmlManageSubscriptionsFragmentViewModel.ViewState.Loaded)state).getUrl());
            } else if (state instanceof HtmlManageSubscriptionsFragmentViewModel.ViewState.Error) {
                showError(((HtmlManageSubscriptionsFragmentViewModel.ViewState.Error)state).getError());
            }
            // Function1 requires a return value, so the observer returns Unit.
            return Unit.INSTANCE;
        }
    }

    /**
     * Builds the log message for an error.
     */
    private static final class ErrorMessage extends Lambda<String> implements Function0<String> {
        private final Throwable error;

        ErrorMessage(Throwable error) {
            super(0);
            this.error = error;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String invoke() {
            // String concatenation writes "null" when the throwable has no message.
            return "showError[error=" + error.getMessage() + "]";
        }
    }

    /**
     * Lazily creates the view model instance.
     */
    private final class ViewModelFactoryFunction extends Lambda<HtmlManageSubscriptionsFragmentViewModel> implements Function0<HtmlManageSubscriptionsFragmentViewModel> {
        ViewModelFactoryFunction() {
            super(0);
        }

        @Override
        public HtmlManageSubscriptionsFragmentViewModel invoke() {
            // Scoping the view model to this fragment makes it survive configuration changes; the
            // factory comes from the base class's getViewModelFactory.
            return ViewModelProviders.of(HtmlManageSubscriptionsFragment.this, HtmlManageSubscriptionsFragment.this.getViewModelFactory()).get(HtmlManageSubscriptionsFragmentViewModel.class);
        }
    }
}
