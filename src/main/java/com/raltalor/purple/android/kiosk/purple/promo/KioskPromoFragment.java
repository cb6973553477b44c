/*
 * Shows the kiosk catalog's promo inside a child storytelling fragment and routes taps on its
 * actions to pages, browsers, external apps and the kiosk event bus. On first view creation the
 * catalog is read off the main thread, and the promo's issue state decides whether to show it,
 * download it now, or wait for connectivity. A download reports back through
 * onContentPackageStateChanged, and showing runs a BundleCallable whose ContentBundle returns
 * through onResult into showContent. The loaded bundle is kept in instance state, so a recreated
 * view skips the download and redisplays it once the catalog has been reread to recover
 * promoContent. The parent fragment hears of success or failure if it implements
 * PromoFragmentListener.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.ExtendedFileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.CrashReportManager;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.BrowserFragment;
import com.raltalor.purple.android.commons.bundle.BundleCallable;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.d.FileCache;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.task.TaskCallback;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskPromoFragmentComponent;
import com.raltalor.purple.android.kiosk.purple.events.model.action.ActionUrlEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.PromoContent;
import com.raltalor.purple.android.presenter.storytelling.PromoCallbacks;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentFragment;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;
import com.raltalor.purple.storytellingengine.android.util.UrlUtils;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.action.FlagAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskPromoFragment extends KioskBaseFragment implements TaskCallback<ContentBundle>, ConnectivityListener,
        ContentManagerListener, PromoCallbacks {

    private static final Logger LOGGER = LoggerFactory.getLogger(KioskPromoFragment.class);

    /**
     * Argument keys written by newInstance and read back in performInjection, which runs before
     * any view exists.
     */
    private static final String ARG_PROMO_CONTENT_ID = "ARG_PROMO_CONTENT_ID";

    private static final String ARG_PROMO_CONTENT_VERSION = "ARG_PROMO_CONTENT_VERSION";

    /**
     * Key for the parcelled ContentBundle; its presence in saved state selects the restore path in
     * onViewCreated.
     */
    private static final String STATE_PAGES = "STATE_PAGES";

    /**
     * Catalog source; its promo entry drives everything this fragment shows.
     */
    KioskManagerImpl promoLoader;

    KioskAppConfig contentCache;

    /**
     * Reports issue state, downloads and moves the promo, and delivers package state callbacks
     * once this fragment is added as a listener.
     */
    IssueStorage issueContentManager;

    ConnectivityMonitor connectivityMonitor;

    KioskApplication kioskHost;

    StorytellingFragmentFactory storytellingFragmentFactory;

    ContentManager contentPackageManager;

    ActionUrlManager actionUrlManager;

    /**
     * Promo-specific FileStore from KioskPromoModule; resolveUrl uses it for paths without a
     * scheme.
     */
    FileStore contentProvider;

    /**
     * Last bundle handed to showContent; it is non-null only after content has loaded, and only
     * then is it saved under STATE_PAGES.
     */
    protected ContentBundle contentBundle;

    /**
     * Running bundle load, kept so onDestroy can cancel it.
     */
    protected BundleCallable contentLoadTask;
    /**
     * Set on the io thread on first load or on the main thread on restore; it stays null until
     * then, so startDownload does nothing before it arrives.
     */
    private PromoContent promoContent;
    private String contentId;
    private int contentVersion;

    private PurpleKioskPromoFragmentComponent promoComponent;

    /**
     * Holds the catalog and download streams; it is cleared rather than disposed when the view
     * detaches, so it still accepts new streams if the view is recreated.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Precondition: promoContent is non-null. Its URL serves as the content id and is later
     * matched against ContentPackage ids in onContentPackageStateChanged.
     */
    public static KioskPromoFragment newInstance(final PromoContent promoContent) {
        KioskPromoFragment promoFragment = new KioskPromoFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PROMO_CONTENT_ID, promoContent.getUrl());
        args.putInt(ARG_PROMO_CONTENT_VERSION, promoContent.getVersion());
        promoFragment.setArguments(args);

        return promoFragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent parentComponent) {
        // The promo module is built from these arguments; a fragment created without newInstance
        // has null arguments and fails here.
        final Bundle args = getArguments();
        contentId = args.getString(ARG_PROMO_CONTENT_ID);
        contentVersion = args.getInt(ARG_PROMO_CONTENT_VERSION);
        promoComponent = parentComponent.kioskPromoFragmentComponentBuilder()
                .kioskPromoModule(new KioskPromoModule(contentId, contentVersion))
                .build();
        this.promoComponent.injectKioskPromoFragment(this);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_promo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept hidden until showContent finds at least one page, so it stays invisible when there
        // is no promo.
        view.setVisibility(View.INVISIBLE);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_PAGES)) {
            // Restore path: the catalog is reread only to recover promoContent, and the saved
            // bundle is shown again without checking issue state or downloading.
            subscriptions.add(promoLoader.loadKiosk()
                    .map(catalog ->  toOptional(catalog))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((promoOptional) -> {
                        restoreState(savedInstanceState, promoOptional);
                    }));

        } else {
            // First-load path: the catalog lookup, storing the promo and the issue-state query all
            // run on the io scheduler; only handleIssueState runs on the main thread.
            subscriptions.add(
                    promoLoader
                            .loadKiosk()
                            .map(catalog -> toOptionalContent(catalog))
                            .filter( /* filter out absent */
                                    Optional::isPresent
                            )
                            .map( /* resolve optional */
                                    promoOptional -> promoOptional.get()
                            )
                            .doOnSuccess((promoContent1) -> setPromoContent(promoContent1))
                            .map((promoContent1) -> getIssueState(promoContent1))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((issueState) -> handleIssueState(issueState))
            );
        }
    }

    private static Optional<PromoContent> toOptionalContent(Catalog catalog) throws Exception {
        return Optional.fromNullable(catalog.getPromo());
    }

    private void setPromoContent(PromoContent promoContent) throws Exception {
        this.promoContent = promoContent;
    }

    private IssueState getIssueState(PromoContent promoContent) throws Exception {
        return issueContentManager.getIssueState(promoContent);
    }

    private void handleIssueState(IssueState issueState) throws Exception {
        // Example: OUTDATED while offline registers for connectivity, and onNetworkConnected later
        // calls startDownload. Any state not listed is left alone.
        switch (issueState) {
            case DOWNLOAD_FAILED:
            case DOWNLOAD_CANCELLED:
            case UNAVAILABLE:
            case OUTDATED:
                if (connectivityMonitor.isConnected()) {
                    startDownload();
                } else {
                    connectivityMonitor.registerConnectivityListener(KioskPromoFragment.this);
                }
                break;
            case CURRENT:
                showPromoContent();
                break;
            default:
                break;
        }
    }

    /**
     * Raw Optional used by the restore path; restoreState casts its value back to PromoContent.
     */
    private static Optional toOptional(Catalog catalog) throws Exception {
        return Optional.fromNullable(catalog.getPromo());
    }

    private void restoreState(Bundle savedInstanceState, Optional promoOptional) throws Exception {
        // When the catalog no longer has a promo, the saved bundle is dropped and the parent is
        // told the promo failed.
        if (promoOptional.isPresent())
        {
            this.promoContent = (PromoContent) promoOptional.get();

            final ContentBundle contentBundle = savedInstanceState.getParcelable(STATE_PAGES);
            // showContent stores the bundle again, so a further save keeps it.
            showContent(contentBundle);
        } else
        {
            notifyContentFailed();
        }
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        subscriptions.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once content has loaded, so recreation during a download starts over from the
        // issue-state check.
        if (this.contentBundle != null)
        {
            outState.putParcelable(STATE_PAGES, this.contentBundle);
        }
    }

    @Override
    public void onDestroy() {
        LOGGER.debug("onDestroy");
        // Null when injection never ran. Otherwise this cancels any download for this promo and
        // detaches the listener added in startDownload.
        if (this.issueContentManager != null)
        {
            this.issueContentManager.cancelIssue(this.promoContent);
            this.issueContentManager.removeListener(this);
        }
        if (this.contentLoadTask != null)
        {
            // Cancels the load started by showPromoContent and drops the reference.
            this.contentLoadTask.cancel(true);
            this.contentLoadTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onContentPackageStateChanged(
            ContentPackage contentPackage,
            ContentPackageState oldState,
            ContentPackageState newState,
            Object info)
    {
        // Callbacks arrive for every package; only the one whose id equals this promo's URL
        // matters. promoContent is non-null here, because only startDownload adds the listener and
        // it checks promoContent first.
        if (contentPackage.getId().equals(this.promoContent.getUrl()))
        {
            // Any other new state is ignored; DOWNLOAD_COMPLETE starts loading and showing the
            // pages.
            switch (newState)
            {
                case DOWNLOAD_FAILED:
                    this.notifyContentFailed();
                    break;
                case DOWNLOAD_COMPLETE:
                    this.showPromoContent();
                    break;
            }
        }
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int progress, long current, long total) {

    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int progress, long current, long total) {

    }

    @Override
    public void onProceedRequested() {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    private void startDownload() {
        // With no promo there is nothing to download, and the listener that
        // onContentPackageStateChanged depends on is not registered either.
        if (this.promoContent != null)
        {
            // Registered before the download starts, so no state change is missed.
            this.issueContentManager.addListener(this);

            // Once downloadIssue completes, the promo is moved into the root storage path. The
            // success handler does nothing, because showing is left to
            // onContentPackageStateChanged.
            subscriptions.add( issueContentManager.downloadIssue(promoContent)
                    .andThen(Completable.fromAction(() -> downloadPromo()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(KioskPromoFragment::doNothing,
                            (error) -> onDownloadError(error)
                    )
            );
        }
    }

    private static void doNothing() throws Exception {
        //no op
    }

    private void downloadPromo() throws Exception {
        StoragePath rootStoragePath = this.issueContentManager.getRootStoragePath();
        this.issueContentManager.moveIssue(rootStoragePath, promoContent);
    }

    /**
     * Logs and reports the failure, then tells the parent; the view stays invisible.
     */
    private void onDownloadError(Throwable error) throws Exception {
        LOGGER.warn("Cannot download promo: {}", error.getMessage(), error);
        CrashReportManager.INSTANCE.logWarning(String.format(Locale.ENGLISH, "Cannot download promo: %s", error.getMessage()));
        KioskPromoFragment.this.notifyContentFailed();
    }

    private void showPromoContent() {
        LOGGER.debug("showPromoContent");
        // Reads the promo's pages from the stored issue identified by URL and version; the result
        // comes back through onResult and a failure through onError.
        FileCache fileCache = new FileCache(
                this.issueContentManager,
                this.promoContent.getUrl(),
                this.promoContent.getVersion()
        );
        this.contentLoadTask = new BundleCallable(fileCache, this);
        this.contentLoadTask.execute(new Void[0]);
    }

    private void showContent(ContentBundle contentBundle) {
        // Stored before the isAdded check, so the bundle is still saved for restore even when the
        // fragment is not attached at this moment.
        this.contentBundle = contentBundle;
        if (isAdded()) {
            final View view = getView();
            if (view != null) {
                // Only the first Content is shown; an empty index leaves the view invisible and
                // the parent unnotified.
                final List<Content> contentList = this.contentBundle.getIndex().getContents();
                if (!contentList.isEmpty()) {
                    view.setVisibility(View.VISIBLE);
                    Content content = contentList.get(0);

                    StorytellingContentFragment.ContentArguments contents = new StorytellingContentFragment.ContentArguments();
                    contents.setContent(content);
                    // Shown as full, purchased content rather than as a preview.
                    contents.setPreviewContent(false);
                    contents.setPurchasedContent(true);
                    contents.setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.kiosk_promo_background_color));

                    StorytellingContentFragment contentFragment = this.storytellingFragmentFactory.createStorytellingFragment(contents);
                    FragmentTransactions.replaceFragment(
                            getChildFragmentManager(),
                            AppResources.ViewIds.container_promo_storytelling,
                            contentFragment,
                            false
                    );
                    this.notifyContentShown();
                }
            }
        }
    }

    private void notifyContentShown() {
        Fragment parent = this.getParentFragment();
        // Notifying the parent is optional: without a PromoFragmentListener parent, success and
        // failure go unreported.
        if (parent instanceof PromoFragmentListener)
        {
            ((PromoFragmentListener) parent).onPromoShown();
        }
    }

    private void notifyContentFailed() {
        Fragment parent = this.getParentFragment();
        if (parent instanceof PromoFragmentListener)
        {
            ((PromoFragmentListener) parent).onPromoFailed();
        }
    }

    @Override
    public void onResult(ContentBundle value) {
        showContent(value);
    }

    @Override
    public void onError(Exception exception) {
        LOGGER.warn("Failed to load promo: {}", exception.getMessage());
        View view = getView();
        if (view != null) {
            // GONE rather than INVISIBLE, so the failed promo takes no layout space; unlike a
            // download failure, the parent is not notified here.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkConnected(NetworkType networkType) {
        LOGGER.debug("onConnected");
        // The listener is one-shot: it unregisters before downloading, so later connection events
        // start no second download.
        if (this.connectivityMonitor.isConnected()) {
            this.connectivityMonitor.unregisterConnectivityListener(KioskPromoFragment.this);
            startDownload();
        }
    }

    /*
    Actions
     */

    @Override
    public void onStorytellingAction(BaseAction action) {
        // FlagAction labels hold action URLs and go to the host's ActionUrlManager, whereas
        // ValueAction below uses the injected one; in both cases an event is posted only when the
        // URL is handled.
        if (action instanceof FlagAction) {
            ActionUrlManager actionUrlManager = this.kioskHost.getActionUrlManager();
            if (actionUrlManager != null) {
                FlagAction flagAction = (FlagAction) action;
                String url = this.resolveUrl(Uri.parse(flagAction.getLabel()));
                if (actionUrlManager.handleActionUrl(url)) {
                    dispatchUrlEvent(url);
                } else {
                    LOGGER.warn("Unhandled action uri: {}", action);
                }
            }
        } else if (action instanceof STOpenWebUrlAction) {
            STOpenWebUrlAction openWebUrlAction = (STOpenWebUrlAction) action;
            String url = openWebUrlAction.getUrl();
            switch (openWebUrlAction.getTarget()) {
                case INTERNAL:
                    boolean embedded = openWebUrlAction.getMode() == STOpenWebUrlAction.Mode.EMBEDDED;
                    boolean cacheable = openWebUrlAction.isCacheable();
                    // Here a cacheable page is always closeable, while file actions below use
                    // isAutoClose alone. Example: cacheable true and autoClose false give
                    // closeable true for a web URL but false for a file.
                    boolean closeable = cacheable || openWebUrlAction.isAutoClose();
                    boolean progress = openWebUrlAction.isShowProgress();
                    boolean mayZoom = openWebUrlAction.isAllowZoom();
                    // Embedded mode opens a BrowserFragment through the host; otherwise the
                    // activity's page view is used.
                    if (embedded) {
                        openWebView(url, BrowserFragment.newInstance(url, null, cacheable, mayZoom, closeable, progress, false));
                    } else {
                        openPage(url, cacheable, mayZoom, closeable, progress);
                    }
                    break;
                case EXTERNAL:
                    // The event is posted whatever openUrl does with the URL.
                    ActivityUtils.openUrl(getActivity(), url);
                    dispatchUrlEvent(url);
                    break;
            }
        } else if (action instanceof ValueAction) {
            ValueAction actionImpl = (ValueAction) action;
            if (this.actionUrlManager != null) {
                String actionUrl = actionImpl.getValue();
                if (this.actionUrlManager.handleActionUrl(actionUrl)) {
                    dispatchUrlEvent(actionUrl);
                } else {
                    LOGGER.warn("Action url was not handled: {}", actionUrl);
                }
            }
        } else if (action instanceof STOpenFileAction) {
            STOpenFileAction openFileAction = (STOpenFileAction) action;
            // A path without a scheme is resolved against the promo's FileStore before use.
            String url = this.resolveUrl(Uri.parse(openFileAction.getFilePath()));
            switch (openFileAction.getTarget()) {
                case INTERNAL:
                    boolean embedded = openFileAction.getMode() == STOpenFileAction.Mode.EMBEDDED;
                    boolean cacheable = openFileAction.isCacheable();
                    boolean closeable = openFileAction.isAutoClose();
                    boolean progress = openFileAction.isShowProgress();
                    boolean mayZoom = openFileAction.isAllowZoom();
                    if (embedded) {
                        openWebView(url, BrowserFragment.newInstance(url, null, cacheable, mayZoom, closeable, progress, false));
                    } else {
                        openPage(url, cacheable, mayZoom, closeable, progress);
                    }
                    break;
                case EXTERNAL:
                    try {
                        Uri uri = Uri.parse(url);
                        // A file URL that points at an existing regular file is swapped for a
                        // content URI under the authority "<package name>.contentprovider", so the
                        // receiving app can read it through the read-permission grant; any other
                        // URL is passed on unchanged.
                        if (UrlUtils.isFileUrl(url)) {
                            Context context = getContext();
                            File file = new File(URI.create(url));
                            if (file.exists() && file.isFile() && context != null) {
                                String authority = String.format("%s.contentprovider", context.getPackageName());
                                uri = ExtendedFileProvider.getUriForFile(context, authority, file);
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LOGGER.warn("Could not open url externally: {}", e.getMessage(), e);
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoadFailed() {
        notifyContentFailed();
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    public PurpleKioskPromoFragmentComponent getPromoComponent() {
        return this.promoComponent;
    }

    private void openWebView(String url, BrowserFragment browserFragment) {
        this.kioskHost.openFragment(browserFragment);
        dispatchUrlEvent(url);
    }

    private void openPage(String url, boolean cacheable, boolean mayZoom, boolean closeable, boolean showProgress) {
        FragmentActivity activity = getActivity();
        // Outside a ToolbarHost activity nothing opens and no event is posted.
        if (activity instanceof ToolbarHost) {
            ((ToolbarHost) activity).showPage(url, false, cacheable, mayZoom, closeable, showProgress);
            dispatchUrlEvent(url);
        }
    }

    private void dispatchUrlEvent(String url) {
        KioskEventBus eventBus = this.kioskHost.getKiosk();
        // If the host has no event bus, the event is dropped.
        if (eventBus != null) {
            eventBus.post(new ActionUrlEvent(url));
        }
    }

    private String resolveUrl(Uri contentUri) {
        String url;
        if (!TextUtils.isEmpty(contentUri.getScheme())) {
            url = contentUri.toString();
        } else {
            url = UrlUtils.resolveLocalHtml(this.contentProvider, contentUri, true);
        }
        return url;
    }
}
