/*
 * Hosts an in-app web browser. A PurpleWebView is built in code, configured from the arguments
 * that newInstance writes, placed in the layout's container, and released when the view references
 * are removed. BrowserWebViewClient serves content URLs from an issue's local directory and sends
 * other schemes to other apps. It also turns main-frame load errors into an ErrorDialogFragment,
 * whose result comes back through onDialogResult to step back through history. BrowserChromeClient
 * drives the progress bar, the page title and full-screen custom views. Connectivity callbacks
 * switch the cache mode, and an optional bottom toolbar and the back key give back, forward,
 * reload and open-external actions. Closing always goes through goBack, which prefers a registered
 * OnBackListener.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.ExtendedFileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.common.base.Charsets;
import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.NavigationOptions;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.audio.MediaJavaScriptInterface;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.d.MimeTypeDetector;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.commons.view.webview.MetadataBridge;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.WebViewCallback;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserFragment extends PurpleAppBaseFragment
        implements Toolbar.OnMenuItemClickListener, View.OnKeyListener, ConnectivityListener, DialogResultListener,
        WebViewCallback {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(BrowserFragment.class);

    static {
        // Runs once when the class is loaded, before setUpWebView creates any web view in this
        // fragment, so cookies for file-scheme pages are accepted from the first load.
        CookieManager.setAcceptFileSchemeCookies(true);
    }

    /**
     * These package-private fields are assigned by the static methods of
     * BrowserFragmentMembersInjector. kioskManager and kioskContext are read by
     * BrowserWebViewClient for content URLs, and connectivityMonitor is read by the lifecycle
     * methods and setUpWebView.
     */
    MetadataManager appSettings;

    KioskApplication kioskContext;

    ActionUrlManager actionUrlManager;

    StoreManager kioskSettings;

    KioskManager kioskManager;

    ConnectivityMonitor connectivityMonitor;

    private Toolbar toolbar;

    /**
     * Created in setUpWebView and set back to null in releaseWebView, which is why the lifecycle
     * methods and setCacheEnabled check it for null.
     */
    private PurpleWebView webView;

    private ViewGroup webContainer;

    /**
     * Tinted in onViewCreated and updated on every progress change by BrowserChromeClient; it is
     * GONE when controls are off.
     */
    ProgressBar progressBar;

    private boolean allowOpenExternal;

    private boolean showTitleBar;

    private boolean showStatusBar;

    private boolean showControls;

    /**
     * Also read by BrowserChromeClient: while the logo is shown, page titles never replace the
     * action bar title.
     */
    boolean showAppLogo;

    private boolean disableAppMenu;

    /**
     * Kept so that hideCustomView can close a full-screen view before the web view is released; it
     * is null afterwards.
     */
    private BrowserChromeClient chromeClient;

    /**
     * Exposed to page script under the name "_media", and removed and destroyed in releaseWebView.
     */
    private MediaJavaScriptInterface mediaBridge;

    /**
     * When set, goBack hands every close request to this listener instead of calling
     * closeIfPossible.
     */
    private OnBackListener backListener;

    /**
     * A non-empty title stops page titles from replacing it, and getActionBarConfig uses it only
     * when no app logo is shown.
     */
    private String title;


    /**
     * Creates a new {@link BrowserFragment} with the given arguments.
     *
     * @param url
     *         the url to use in the webview
     * @param title
     *         the title to be displayed in the action bar
     * @param showTitleBar
     *         whether to show the title bar
     * @param showAppLogo
     *         whether to show the app logo
     * @param showStatusBar
     *         whether to show the status bar
     * @param showControls
     *         whether to show the controls
     * @param allowOpenExternal
     *         whether to allow the open external action
     * @return the new {@link BrowserFragment}
     */
    public static BrowserFragment newInstance(String url, String title, boolean showTitleBar, boolean showAppLogo,
            boolean showStatusBar, boolean showControls, boolean allowOpenExternal) {
        // Delegates with the app menu enabled and a default NavigationOptions, which then has no
        // extras to pass to the MetadataBridge.
        return newInstance(url, title, showTitleBar, showAppLogo, showStatusBar, showControls, allowOpenExternal, false,
                new NavigationOptions());
    }

    /**
     * Creates a new {@link BrowserFragment} with the given arguments.
     *
     * @param url
     *         the url to use in the webview
     * @param title
     *         the title to be displayed in the action bar
     * @param showTitleBar
     *         whether to show the title bar
     * @param showAppLogo
     *         whether to show the app logo
     * @param showStatusBar
     *         whether to show the status bar
     * @param showControls
     *         whether to show the controls
     * @param allowOpenExternal
     *         whether to allow the open external action
     * @param disableAppMenu
     *         whether to disable the app menu
     * @param webFragmentContext
     *         bundle extras, accessible by MetadataBridge
     * @return the new {@link BrowserFragment}
     */
    public static BrowserFragment newInstance(String url, String title, boolean showTitleBar, boolean showAppLogo,
            boolean showStatusBar, boolean showControls, boolean allowOpenExternal, boolean disableAppMenu,
            NavigationOptions webFragmentContext) {
        // The values go into the arguments bundle rather than fields so they survive fragment
        // recreation. onViewCreated and setUpWebView read them back with these exact key strings,
        // so a key renamed here must be renamed there too.
        Bundle args = new Bundle();
        BrowserFragment browserFragment = new BrowserFragment();

        args.putString("url", url);
        args.putString("ARG_TITLE", title);
        args.putBoolean("ARG_SHOW_TITLE_BAR", showTitleBar);
        args.putBoolean("ARG_SHOW_STATUS_BAR", showStatusBar);
        args.putBoolean("ARG_SHOW_APP_LOGO", showAppLogo);
        args.putBoolean("ARG_SHOW_CONTROLS", showControls);
        args.putBoolean("ARG_ALLOW_OPEN_EXTERNAL", allowOpenExternal);
        args.putBoolean("ARG_DISABLE_APP_MENU", disableAppMenu);
        // The extras of this object are copied into the web view's MetadataBridge in setUpWebView.
        args.putParcelable("ARG_WEB_FRAGMENT_CONTEXT", webFragmentContext);

        browserFragment.setArguments(args);
        return browserFragment;
    }

    @Override
    protected void performInjection(PurpleActivityComponent activityComponent) {
        activityComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Before Lollipop, cookies are persisted through a CookieSyncManager singleton that must
        // exist before onStart and onStop call startSync and stopSync.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view takes key focus so that onKey sees the back key even before the web view
        // has focus.
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        toolbar = (Toolbar) ViewUtils.findView(view, R.id.toolbar_inapp_browser_bottom);
        webContainer = (ViewGroup) ViewUtils.findView(getView(), R.id.container_inapp_browser);
        progressBar = (ProgressBar) ViewUtils.findView(getView(), R.id.progress_inapp_browser);

        Bundle arguments = getArguments();
        showTitleBar = arguments.getBoolean("ARG_SHOW_TITLE_BAR");
        showAppLogo = arguments.getBoolean("ARG_SHOW_APP_LOGO");
        showStatusBar = arguments.getBoolean("ARG_SHOW_STATUS_BAR");
        showControls = arguments.getBoolean("ARG_SHOW_CONTROLS");
        allowOpenExternal = arguments.getBoolean("ARG_ALLOW_OPEN_EXTERNAL");
        disableAppMenu = arguments.getBoolean("ARG_DISABLE_APP_MENU");

        String url = arguments.getString("url");
        title = arguments.getString("ARG_TITLE");

        // Must run after the flags, the title and webContainer above are set, because the web view
        // is configured from them.
        setUpWebView();

        // After recreation the saved bundle restores the back/forward history. The argument URL is
        // loaded only when there is no saved state or nothing was restored, so a rotation does not
        // restart navigation at the start page.
        WebBackForwardList restoredState = webView.restoreState(savedInstanceState);
        if (savedInstanceState == null || restoredState == null) {
            webView.loadUrl(url);
        }

        Context context = progressBar.getContext();
        Drawable progressDrawable = progressBar.getProgressDrawable();
        if (progressDrawable != null) {
            // mutate gives this bar its own drawable copy, so the tint does not spread to other
            // bars that share the same drawable.
            progressDrawable = ColorUtils2
                    .tintDrawable(context, progressDrawable.mutate(), R.color.kiosk_progress_color, PorterDuff.Mode.SRC_IN);
            progressBar.setProgressDrawable(progressDrawable);
        }
        progressBar.setVisibility(showControls ? View.VISIBLE : View.GONE);

        setUpToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }

        if (webView != null) {
            webView.onHostStart();
        }

        // Registered here and unregistered in onStop, so cache-mode switches happen only while the
        // fragment is started.
        connectivityMonitor.registerConnectivityListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated on every resume, not only at creation, so the bar is hidden again whenever the
        // fragment returns to the foreground.
        if (!showTitleBar) {
            getSupportActionBar().hide();
        }

        if (webView != null) {
            webView.onHostResume();
        }

        // ADJUST_RESIZE lets the keyboard shrink the window so focused page inputs stay visible.
        // onPause puts back the unspecified mode before the fragment leaves the foreground.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        if (webView != null) {
            webView.onHostPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregistered first, so no connectivity callback changes settings on a web view that is
        // being stopped.
        connectivityMonitor.unregisterConnectivityListener(this);

        if (webView != null) {
            webView.onHostStop();
        }

        if (webView != null) {
            // pause any audio elements of the page that are still playing
            webView.runJavaScript("document.querySelectorAll('audio').forEach(function(element) { element.pause(); });");
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }

        super.onStop();
    }

    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);

        // Writes the history into the bundle that onViewCreated later passes to restoreState.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onRemoveViewReferences() {
        super.onRemoveViewReferences();

        // The custom view is removed while chromeClient still exists, before releaseWebView drops
        // the web view.
        hideCustomView();

        releaseWebView();
    }

    /**
     * Leaves any full-screen custom view and drops the client. Later calls do nothing, because
     * chromeClient is then null.
     */
    private void hideCustomView() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
            chromeClient = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the options menu and the bottom toolbar so that their menu, icons and colors
        // are reloaded for the new configuration.
        getActivity().invalidateOptionsMenu();

        setUpToolbar();
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        // The title is passed only when no app logo is shown; with the logo, null is passed in its
        // place.
        return new ActionBarConfig(showTitleBar, false, disableAppMenu, showAppLogo ? null : title, showAppLogo, true,
                showStatusBar, false);
    }

    /**
     * The back key is consumed only on key up and only when the web view has history to return to.
     * Key down, other keys and an empty history all return false, so the event goes on to the
     * activity's normal back handling.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (webView != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } // else let the event flow like a back pressed
                }
            }
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (R.id.action_open_external == itemId) {
            // Opens the current page outside the app; setUpToolbar hides this item unless
            // allowOpenExternal is set.
            String urlToBeOpened = webView.getUrl();
            ActivityUtils.openUrl(getActivity(), urlToBeOpened);
            return true;
        } else if (R.id.action_forward == itemId) {
            webView.goForward();
            return true;
        } else if (R.id.action_back == itemId) {
            webView.goBack();
            return true;
        } else if (R.id.action_reload == itemId) {
            webView.reload();
            return true;
        } else if (android.R.id.home == itemId) {
            goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onDialogResult(DialogFragment dialogFragment, int result) {
        // Only error dialogs are handled, and the result value is ignored; the URL stored in the
        // dialog tells goBackToPage which history entry failed.
        if (dialogFragment instanceof ErrorDialogFragment) {
            goBackToPage(webView, ((ErrorDialogFragment) dialogFragment).getUrl());
        }
    }

    /**
     * Called through WebViewCallback and also from onDownloadStart; it closes the browser the same
     * way as back.
     */
    @Override
    public void onFinished() {
        goBack();
    }

    @Override
    public void onNetworkConnected(NetworkType networkType) {
        // The cache mode follows connectivity: the default mode while online, and cache before
        // network while offline.
        setCacheEnabled(true);
    }

    @Override
    public void onNetworkDisconnected() {
        setCacheEnabled(false);
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Used by the home item, onFinished and goBackToPage whenever the browser should close rather
     * than step back in page history.
     */
    public void goBack() {
        if (backListener != null) {
            backListener.onBackRequested();
        } else {
            closeIfPossible();
        }
    }

    public void setTitle(String title) {
        FragmentActivity activity = getActivity();

        // A ToolbarHost shows the title as its subtitle; any other activity must be an
        // AppCompatActivity, because getSupportActionBar casts to it.
        if (activity instanceof ToolbarHost) {
            ((ToolbarHost) activity).setSubtitle(title);
        } else {
            getSupportActionBar().setTitle(title);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        // The web view is created in code rather than inflated, so releaseWebView can detach it
        // from the container and drop it.
        webView = new PurpleWebView(getContext());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies are a per-web-view setting; earlier versions
            // have no such call.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Set on the web view as well, so the back key also reaches onKey when the web view itself
        // has focus.
        webView.setOnKeyListener(this);
        webView.initialize();
        webView.addCallback(this);
        webView.setKioskContext(kioskContext);
        // MODAL is used when the app menu is disabled, EMBEDDED otherwise.
        webView.configure(disableAppMenu ? DisplayMode.MODAL : DisplayMode.EMBEDDED, showTitleBar, showControls,
                showStatusBar);

        // Stored in a field so that hideCustomView can reach it during teardown.
        chromeClient = new BrowserChromeClient(this, title);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new BrowserWebViewClient(this));

        mediaBridge = new MediaJavaScriptInterface(getActivity().getApplication(), webView);
        // The name "_media" must match the one passed to removeJavascriptInterface in
        // releaseWebView.
        webView.addJavascriptInterface(mediaBridge, "_media");

        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, size) -> {
            onDownloadStart(url, userAgent, contentDisposition, mimeType, size);
        });

        webView.getSettings().setSupportMultipleWindows(true);

        // Sets the starting cache mode from the current connectivity, before any listener callback
        // arrives.
        setCacheEnabled(connectivityMonitor.isConnected());

        NavigationOptions webFragmentContext = (NavigationOptions) getArguments()
                .getParcelable("ARG_WEB_FRAGMENT_CONTEXT");

        MetadataBridge metadataBridge = webView.getMetadataJavaScriptInterface();
        Bundle metaData = webFragmentContext.getExtras();

        // Each extra is handed to the bridge under its own key. Values are read with getString, so
        // an extra that is not a String arrives as null.
        for (String key : metaData.keySet()) {
            metadataBridge.putMetadata(key, metaData.getString(key));
        }

    }

    /**
     * The web view does not save downloads itself. The URL is opened outside the app instead, and
     * a file URI that points to an existing regular file is first turned into a content URI of the
     * "<package>.contentprovider" authority so another app can read it. Any failure is only
     * logged. Afterwards, when the web view has no original URL and no history (for example when
     * the download was the very first load), the browser closes through onFinished.
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long size) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Uri uri = Uri.parse(url);
                if (UriUtils.isFileUri(uri)) {
                    File file = new File(uri.getPath());
                    if (file.exists() && file.isFile()) {
                        uri = ExtendedFileProvider
                                .getUriForFile(activity, String.format("%s.contentprovider", activity.getPackageName()), file);
                    }
                }
                logger.debug("Open external url in chrome tab: {}", uri);
                ActivityUtils.openUrl(activity, uri.toString(), 1);
            }
        } catch (Exception e) {
            logger.warn("Could not open url {}: {}", url, e.getMessage(), e);
        }

        if (webView.getOriginalUrl() == null && !webView.canGoBack()) {
            onFinished();
        }
    }

    /**
     * Enables or disables the cache mode for the webview. If the cache should be used depends on the current network
     * connection state. If a network connection is available, then the default cache behavior is used. If there is no
     * network connection the {@link WebSettings#LOAD_CACHE_ELSE_NETWORK} cache mode is set.
     *
     * @param enableCache
     *         whether the default cache behavior should be used
     */
    private void setCacheEnabled(boolean enableCache) {
        // Connectivity callbacks can arrive while no web view exists; they are then ignored.
        if (webView != null) {
            webView.getSettings()
                    .setCacheMode(enableCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Does nothing without showControls. The menu is cleared before inflating because
     * onConfigurationChanged calls this again, and inflating twice would duplicate the items.
     */
    private void setUpToolbar() {

        if (showControls) {
            Menu menu = toolbar.getMenu();
            menu.clear();
            toolbar.inflateMenu(R.menu.menu_inapp_browser);
            toolbar.setVisibility(View.VISIBLE);
            // menu still refers to the toolbar's menu, so it now holds the newly inflated items to
            // be tinted.
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem menuItem = menu.getItem(i);
                Drawable icon = menuItem.getIcon();
                ColorUtils2.tintDrawable(getContext(), icon, R.color.app_actionbar_icon_color);
            }
            toolbar.setOnMenuItemClickListener(this);
            int barColor = ContextCompat.getColor(getContext(), R.color.app_actionbar_background_color);
            // Forces full opacity, so the toolbar is never see-through over the page even if the
            // theme color has alpha.
            barColor = ColorUtils2.withOpacity(barColor, 1.0f);
            toolbar.setBackgroundColor(barColor);
            if (!allowOpenExternal) {
                MenuItem action_open_external = menu.findItem(R.id.action_open_external);
                if (action_open_external != null) {
                    action_open_external.setVisible(false);
                }
            }

        }
    }

    /**
     * Loads a blank page to stop page activity and swaps in plain clients so no more callbacks
     * reach this fragment. It then detaches the view and removes the callback and the "_media"
     * interface before the bridge is destroyed.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeCallback(this);
            webView.removeJavascriptInterface("_media");
            mediaBridge.destroy();
            webView = null;
        }
    }

    /**
     * Assumes the host activity is an AppCompatActivity; any other host makes this cast throw.
     */
    private android.support.v7.app.ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * showErrorDialog loads about:blank after a failed page, so the history ends in a blank entry
     * that follows the failed one. The loop walks back from the current entry to the newest
     * about:blank above index 0. If the entry before it is the failing URL, both are skipped (-2),
     * and if that entry is at index 0 the browser closes; otherwise it steps back once. For
     * example, [A, B, about:blank] with URL B goes back to A, while [B, about:blank] closes. Step
     * counts are relative to the current entry, and when no blank entry is found nothing happens.
     */
    private void goBackToPage(PurpleWebView webView, String url) {

        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        int index = webBackForwardList.getCurrentIndex();

        // Index 0 means there is nothing to return to, so the browser closes.
        if (index == 0) {
            goBack();
            return;
        }

        while (index > 0) {
            WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(index);
            // Throws NullPointerException if the list has no item at this index.
            webHistoryItem = com.google.common.base.Preconditions.checkNotNull(webHistoryItem);
            if (webHistoryItem.getUrl().equals("about:blank")) {
                webHistoryItem = webBackForwardList.getItemAtIndex(--index);
                if (webHistoryItem.getUrl().equals(url)) {
                    if (index == 0) {
                        goBack();
                        return;
                    } else {
                        webView.goBackOrForward(-2);
                    }
                } else {
                    webView.goBackOrForward(-1);
                }
                return;
            }
            index--;
        }
    }


    /**
     * Lets the host decide how the browser closes. It is set through setBackListener and called by
     * goBack.
     */
    public interface OnBackListener {

        void onBackRequested();

    }


    /**
     * A static class with an explicit fragment reference. It reads the fragment's injected
     * kioskManager and kioskContext, and its error handling leads back to the fragment through
     * ErrorDialogFragment.
     */
    private static class BrowserWebViewClient extends WebViewClient {

        private static final org.slf4j.Logger logger = LoggerFactory.getLogger(BrowserWebViewClient.class);

        private final BrowserFragment browser;

        BrowserWebViewClient(BrowserFragment browser) {
            this.browser = browser;
        }

        /**
         * Content URLs carry the issue id as host and a file path inside the issue's directory.
         * For example, host X and path /pages/1.html map to <issue dir of X>/pages/1.html. The
         * issue lookup uses blockingGet, so this interception thread waits for it. Any exception
         * is logged, and the request then falls through to the default handling. The platform's
         * default for the WebResourceRequest overload forwards to this overload, so this method
         * also runs on newer versions.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            if (UriUtils.isPurpleContentUrl(url)) {
                try {
                    final String issueId = uri.getHost();
                    Issue issue = (Issue) browser.kioskManager.getIssueDetails(issueId).blockingGet();

                    File issueDirectory = browser.kioskContext.getStorage().getIssueFile(issue);
                    Uri contentUri = Uri.fromFile(issueDirectory)
                            .buildUpon().appendEncodedPath(uri.getEncodedPath()).build();

                    File file = new File(contentUri.getPath());
                    // Only an existing path whose canonical form lies inside the issue directory
                    // is served.
                    if (file.exists() && isInsideDirectory(issueDirectory, file)) {
                        // The MIME type is detected from the file itself, because the response
                        // needs it for the web view to render the content.
                        String mimeType = MimeTypeDetector.INSTANCE.detect(file);
                        return new WebResourceResponse(mimeType, "", new FileInputStream(file));
                    } else {
                        ByteArrayInputStream byteStream = new ByteArrayInputStream("".getBytes(Charsets.UTF_8));
                        // missing content is answered with an empty "Not Found" response
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            // Status codes in responses exist only from Lollipop on; older
                            // versions get the empty body without a status.
                            return new WebResourceResponse("text/plain", "", 404, "Not Found", Collections.emptyMap(),
                                    byteStream);
                        } else {
                            return new WebResourceResponse("text/plain", "", byteStream);
                        }
                    }
                } catch (Exception e) {
                    logger.warn("Could not intercept request: {}", e.getMessage(), e);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Canonical paths resolve "." and ".." segments and symlinks before the prefix test. The
         * trailing separator keeps "/data/issue1" from accepting "/data/issue10/x". An IOException
         * from getCanonicalPath ends up in the caller's catch.
         */
        private static boolean isInsideDirectory(File directory, File file) throws IOException {
            String directoryPath = directory.getCanonicalPath();
            if (!directoryPath.endsWith(File.separator)) {
                directoryPath = directoryPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(directoryPath);
        }

        /**
         * Both overloads share handleUri, so links behave the same whichever one the platform
         * calls.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        /**
         * Only main-frame failures show the dialog; errors for sub-resources such as images are
         * only logged.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            logger.debug("onReceivedError[view={}, request={} {}, error={} {}]", view, request.getMethod(),
                    request.getUrl(), error.getErrorCode(), error.getDescription());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (request.isForMainFrame()) {
                    showErrorDialog(view, request.getUrl().toString());
                }
            }
        }

        /**
         * The old callback does not say whether the main frame failed, so the failing URL is
         * compared with the view's current URL. It acts only below Lollipop.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logger.debug("onReceivedError[view={}, errorCode={}, description={}, failingUrl={}]", view, errorCode,
                    description, failingUrl);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (failingUrl.equals(view.getUrl())) {
                    showErrorDialog(view, failingUrl);
                }
            }
        }

        /**
         * HTTP error statuses from the main document lead to the dialog; statuses for
         * sub-resources are only logged.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            logger.debug("onReceivedHttpError[view={}, request={}, errorResponse={}]", view, request, errorResponse);
            if (request.isForMainFrame()) {
                showErrorDialog(view, request.getUrl().toString());
            }
        }

        /**
         * Returns false for URIs that UriUtils classifies as http or file, so the web view loads
         * them itself. Any other scheme, such as mailto:, goes to an ACTION_VIEW intent and the
         * load is cancelled by returning true, even when no app can handle the intent.
         */
        private boolean handleUri(Uri url) {
            if (UriUtils.isHttpUri(url) || UriUtils.isFileUri(url)) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                try {
                    browser.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    logger.warn("Could not find activity for url: {}", intent, e);
                }
            }

            return true;
        }

        /**
         * The blank page replaces the error page and leaves the marker entry that goBackToPage
         * looks for. The dialog is skipped once the child fragment manager has saved its state,
         * because committing a fragment transaction then throws.
         */
        private void showErrorDialog(WebView webView, String url) {
            webView.loadUrl("about:blank");
            FragmentManager fragmentManager = browser.getChildFragmentManager();
            if (!fragmentManager.isStateSaved()) {
                ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(url);
                dialogFragment.show(fragmentManager, ErrorDialogFragment.TAG);
            }
        }

    }


    private static class BrowserChromeClient extends WebChromeClient {

        private static final org.slf4j.Logger logger = LoggerFactory.getLogger(BrowserChromeClient.class);

        private final BrowserFragment browser;

        /**
         * A fixed title from the arguments; when it is non-empty, page titles are ignored.
         */
        private final String pageTitle;

        /**
         * These three fields are non-null only while a custom view is shown; onHideCustomView
         * clears them.
         */
        private FrameLayout customViewContainer;

        private View customView;

        private CustomViewCallback customViewCallback;

        BrowserChromeClient(BrowserFragment browser, String pageTitle) {
            this.browser = browser;
            this.pageTitle = pageTitle;
        }

        /**
         * Progress runs from 0 to 100. At 100 the bar fades out over 1000 ms, and any lower value
         * restores full opacity, so the next load shows the bar again.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            browser.progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                ViewCompat.animate(this.browser.progressBar).alpha(0.0f).setDuration(1000).start();
            } else {
                browser.progressBar.setAlpha(1.0f);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A page title is applied only when no fixed title was given, the title is not the
            // blank error page, the fragment is resumed, and no app logo is shown.
            if (TextUtils.isEmpty(pageTitle) && !"about:blank".equals(title) && browser.isResumed()
                    && !browser.showAppLogo) {
                browser.setTitle(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // Hides any custom view that is still shown, so at most one container sits over the
            // content.
            onHideCustomView();

            FragmentActivity fragmentActivity = browser.getActivity();

            // The custom view goes into the activity's content root rather than the fragment's
            // layout, so it covers the whole screen including the toolbar, on a black background.
            ViewGroup content = (ViewGroup) fragmentActivity.findViewById(android.R.id.content);

            FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            customViewContainer = new FrameLayout(fragmentActivity);
            customViewContainer.setLayoutParams(layoutParameters);
            customViewContainer.setBackgroundResource(android.R.color.black);
            customViewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);

            content.addView(customViewContainer, ViewGroup.LayoutParams.MATCH_PARENT);
            content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            customView = view;
            customViewCallback = callback;
        }

        /**
         * Does nothing when no custom view is shown, so hideCustomView and onShowCustomView can
         * call it at any time. The callback is told last, after the container has left the view
         * tree.
         */
        @Override
        public void onHideCustomView() {
            if (null == customView) {
                return;
            }

            ViewGroup content = (ViewGroup) browser.getActivity().findViewById(android.R.id.content);
            content.removeView(customViewContainer);
            content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            customViewContainer = null;

            customView = null;
            customViewCallback.onCustomViewHidden();
        }

        /**
         * Returning true marks the message as handled, so it reaches only this logger at debug
         * level.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            logger.debug("onConsoleMessage: {} [{}:{}]", consoleMessage.message(), consoleMessage.sourceId(),
                    consoleMessage.lineNumber());
            return true;
        }

    }

}
