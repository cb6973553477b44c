/*
 * Reads one fragment's arguments from a Bundle and builds the objects the issue pager needs. One
 * is an IssuePagerConfiguration that merges those arguments with app resource flags. The other is
 * an EngineConfig that wires a FileStore, a ScriptEngine, a content-fit layout and four named
 * JavaScript interfaces into the storytelling engine. Static builders cover the ScriptEngine,
 * SharingManager and FileStore, which need no fragment state. Both instance builders read the
 * fields set by the constructor.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.audio.MediaJavaScriptInterface;
import com.raltalor.purple.android.app.config.AppConfiguration;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.view.webview.AppJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.IssueHandler;
import com.raltalor.purple.android.commons.view.webview.TrackingJavaScriptInterface;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.scriptingengine.android.ScriptEngineImpl;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.layout.ContentStorage;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;
import com.raltalor.purple.storytellingengine.android.util.WidgetTree;

public class IssuePagerFragmentModule {

    private final String issueId;

    private final String contentId;

    private final String contentName;

    private final ContentBundle contentBundle;

    /**
     * Read from ARG_DISABLE_TOC_BUTTON with an explicit default of false, and passed unchanged
     * into the configuration.
     */
    private final boolean tocButtonDisabled;

    private final TocStyle tocStyle;

    private final boolean tocPageLabelsEnabled;

    private final boolean preview;

    private final boolean forceContentSharingEnabled;

    /**
     * When true, this hides the content share icon even if the resource flag enables it; see
     * createIssuePagerConfiguration.
     */
    private final boolean contentShareIconDisabled;

    // Builds the "_tracking" JavaScript interface for a web view.
    private static Object createTrackingInterface(KioskApplication kioskApplication, WebView webView) {
        TrackingJavaScriptInterface obj = new TrackingJavaScriptInterface();
        // The kiosk object returned by the application acts as the tracking service.
        obj.setTrackingService(kioskApplication.getKiosk());
        return obj;
    }

    // Builds the "_media" JavaScript interface for a web view.
    private static Object createMediaInterface(Application application, WebView webView) {
        return new MediaJavaScriptInterface(application, webView);
    }

    // The "_issue" JavaScript interface is the same handler for every web view.
    private static Object createIssueInterface(IssueHandler issueHandler, WebView webView) {
        // The view is not used. The handler wraps this module's content bundle and is created once
        // per createStorytellingConfig call.
        return issueHandler;
    }

    /**
     * Returns a new ScriptEngineImpl on each call and uses no fragment state.
     */
    public static ScriptEngine createBaseConfig() {
        return new ScriptEngineImpl();
    }

    public static SharingManager createPresenterModel(AppConfiguration appConfig, KioskManager manager) {
        return new SharingManager(appConfig, manager);
    }

    /**
     * Wraps the ContentProvider in a StorytellingContentAccess so it can be passed on as the
     * engine's FileStore.
     */
    public static FileStore createContentProvider(ContentProvider contentProvider) {
        return new StorytellingContentAccess(contentProvider);
    }

    /**
     * The FileStore becomes the engine's content source and the ScriptEngine its view listener
     * adapter. Caching is always on. The interactive setting takes its value from the
     * lazy_resource_loading_enabled boolean resource.
     */
    public EngineConfig createStorytellingConfig(Application application, FileStore fileStore, ScriptEngine scriptEngine, Resources resources, KioskApplication kioskApplication) {
        EngineConfig.Builder builder = new EngineConfig.Builder();
        builder.setContentProvider(fileStore);
        // WidgetTree.createLayout turns this fit-strategy string from resources into the
        // ContentStorage that is set as storage further down.
        String string = resources.getString(R.string.presenter_content_fit_strategy);
        ContentStorage createLayout = WidgetTree.createLayout(string);
        // Built once here and captured by the _issue lambda, so every web view the engine creates
        // shares this handler and its content bundle.
        IssueHandler issueHandler = new IssueHandler(this.contentBundle);
        // Each putWebView pairs an interface name with a function from WebView to the object
        // exposed under that name. _app builds a fresh AppJavaScriptInterface for each view.
        builder.putWebView("_issue", view -> createIssueInterface(issueHandler, view));
        builder.putWebView("_app", AppJavaScriptInterface::new);
        builder.putWebView("_tracking", view -> createTrackingInterface(kioskApplication, view));
        builder.putWebView("_media", view -> createMediaInterface(application, view));
        builder.setStartPage(R.raw.purple_event_propagation);
        builder.setStorage(createLayout);
        builder.setInteractive(resources.getBoolean(R.bool.lazy_resource_loading_enabled));
        builder.setViewListenerAdapter(scriptEngine);
        builder.setCacheEnabled(true);
        return builder.build();
    }

    /**
     * Parses the fragment arguments. ARG_ISSUE_ID, ARG_CONTENT_ID, ARG_CONTENT_NAME and
     * ARG_CONTENT_BUNDLE are required, and a missing one makes checkNotNull throw
     * NullPointerException before the module exists.
     */
    public IssuePagerFragmentModule(Bundle bundle) {
        String string = bundle.getString("ARG_ISSUE_ID");
        this.issueId = Preconditions.checkNotNull(string);
        string = bundle.getString("ARG_CONTENT_ID");
        this.contentId = Preconditions.checkNotNull(string);
        string = bundle.getString("ARG_CONTENT_NAME");
        this.contentName = Preconditions.checkNotNull(string);
        this.contentBundle = Preconditions.checkNotNull(bundle.getParcelable("ARG_CONTENT_BUNDLE"));
        this.tocButtonDisabled = bundle.getBoolean("ARG_DISABLE_TOC_BUTTON", false);
        // ARG_TOC_STYLE holds a TocStyle ordinal. getInt yields 0 when the key is absent, which
        // selects the first TocStyle, and an ordinal past the end of the enum throws
        // ArrayIndexOutOfBoundsException.
        this.tocStyle = TocStyle.values()[bundle.getInt("ARG_TOC_STYLE")];
        // These booleans have no explicit default and fall back to getBoolean's false when
        // missing.
        this.tocPageLabelsEnabled = bundle.getBoolean("ARG_TOC_PAGE_LABELS_ENABLED");
        this.preview = bundle.getBoolean("ARG_PREVIEW");
        this.forceContentSharingEnabled = bundle.getBoolean("ARG_FORCE_CONTENT_SHARING_ENABLED");
        this.contentShareIconDisabled = bundle.getBoolean("ARG_CONTENT_SHARE_ICON_DISABLED");
    }

    public IssuePagerConfiguration createIssuePagerConfiguration(Application application) {
        Resources resources = application.getResources();
        // The feature flags come from app resources, so they are the same for every fragment. Only
        // the share icon flag is also gated by a per-fragment argument.
        boolean z = resources.getBoolean(R.bool.presenter_bookmarks_enabled);
        boolean z2 = resources.getBoolean(R.bool.presenter_bookmark_icon_enabled);
        boolean z3 = resources.getBoolean(R.bool.presenter_toc_enabled);
        boolean z4 = resources.getBoolean(R.bool.presenter_content_share_enabled);
        // Example: a true resource with ARG_CONTENT_SHARE_ICON_DISABLED true gives false. The icon
        // is enabled only when the resource is true and the argument is false or absent.
        boolean z5 = resources.getBoolean(R.bool.presenter_content_share_icon_enabled) && !this.contentShareIconDisabled;
        boolean z6 = resources.getBoolean(R.bool.presenter_multiple_page_share_enabled);
        String str = this.issueId;
        String str2 = this.contentId;
        String str3 = this.contentName;
        ContentBundle contentBundle = this.contentBundle;
        TocStyle tocStyle = this.tocStyle;
        // Argument order matters here. The TOC flag z3 comes after the three share flags rather
        // than in the order the resources were read, and tocButtonDisabled follows it.
        return new IssuePagerConfiguration(str, str2, str3, contentBundle, z, z2, z4, z5, z6, z3, this.tocButtonDisabled, tocStyle, this.tocPageLabelsEnabled, this.preview, this.forceContentSharingEnabled);
    }
}
