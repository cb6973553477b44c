/*
 * Keeps the app's kiosk catalog current and acts on it. A sync fetches the catalog from the kiosk
 * API, merges or replaces the current one, updates purchases and issue storage, and publishes the
 * result through a BehaviorSubject and a set of listeners. `createKioskSyncStream` allows one
 * online sync at a time through the `syncInProgress` flag. `performKioskSync` does the blocking
 * network and storage work on the io scheduler, and `handleSyncStateEvent` applies each event on
 * the main thread, recording sync times in persistent storage. `refreshKioskState` restores the
 * stored catalog, decides whether a category must be chosen and starts the resume-triggered
 * refreshes. The class also handles login, logout and navigation action URLs, filters menu
 * entries, turns download state changes into tracking events and removes issue content with its
 * bookmarks.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectUtil;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.exception.NoConnectionException;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.ui.Stopwatch;
import com.raltalor.purple.android.commons.uri.UriPatterns;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.BillingCallbacks;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.categories.Category;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryList;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryLoader;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFeedFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementOutcome;
import com.raltalor.purple.android.kiosk.purple.model.ContentMapper;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.domain.CatalogDto;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.IssueContentDeleted;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.IssueDownloadCancelled;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.IssueDownloadComplete;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.IssueDownloadFailed;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.IssueDownloadInProgress;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.LoggedInAfterSync;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.NotLoggedInAfterSync;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.PreviewDownloadComplete;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import kotlin.Pair;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * The constructor registers one instance as a content listener, a menu filter and an action URL
 * handler. It then receives callbacks from all three services for as long as it lives.
 */
public class KioskManagerImpl implements ActionUrlHandler, MenuManager.MenuFilter, ContentManagerListener, KioskManager {

    /**
     * Used by instance methods and by the static helpers alike, so it is a static field.
     */
    static final Logger LOG = LoggerFactory.getLogger(KioskManagerImpl.class);

    private final KioskFragmentFactory loginIntentFactory;

    private final Context application;

    private final KioskApplication kioskRouter;

    private final EntitlementManager entitlementManager;

    private final MenuManager menuRegistry;

    private final IssueStorage issueContentManager;

    private final KioskStore kioskRepository;

    private final StoreManager kioskPurchasesManager;

    private final ActionUrlManager actionUrlManager;

    private final ConnectivityMonitor connectivityChecker;

    private final KioskSynchronizer kioskSyncStrategy;

    private final KioskAPI kioskApi;

    private final PersistentDataService preferenceStorage;

    private final KioskAppConfig appConfig;

    private final BookmarkManager contentCleaner;

    private final AppComponent selectedIssueHolder;

    /**
     * Filled through `addListener`. Every notifier iterates over a `HashSet` copy, so a listener
     * may add or remove listeners while being notified.
     */
    private final Set<KioskManager.Listener> listeners;

    private final CategoriesManager categoryLoaderProvider;

    private final AppLifecycleService appLifecycleEvents;

    private final KioskEventBus kioskEventBus;

    /**
     * Holds the latest catalog. `getValue()` is null until `onKioskSynced` first runs, and
     * `observeKiosk` subscribers receive the current catalog as soon as they subscribe.
     */
    private final BehaviorSubject<Catalog> kioskSubject = BehaviorSubject.create();

    /**
     * Set by `compareAndSet` in `createKioskSyncStream` and cleared only when
     * `handleSyncStateEvent` sees FINISHED or ERROR. While it is set, a second online sync request
     * yields an empty stream.
     */
    private final AtomicBoolean syncInProgress = new AtomicBoolean();

    /**
     * Null until `handleCategoryStatus` first runs and set to DONE by `applyCategorySelection`.
     * The lifecycle handler, the FINISHED handling and `notifyListenerOnSync` all read it to
     * suppress refreshes or to report that a category is needed.
     */
    private CategorySelectionStatus categorySelectionStatus;

    /**
     * Only stores its collaborators and registers with the three services. No network or storage
     * work happens until `refreshKioskState` or `refresh` is called.
     */
    public KioskManagerImpl(Application application, KioskApplication kioskRouter, MenuManager menuRegistry, IssueStorage issueContentManager, ConnectivityMonitor connectivityChecker, AppComponent selectedIssueHolder, KioskAPI kioskApi, KioskSynchronizer kioskSyncStrategy, StoreManager kioskPurchasesManager, PersistentDataService preferenceStorage, KioskAppConfig appConfig, EntitlementManager entitlementManager, ActionUrlManager actionUrlManager, BookmarkManager contentCleaner, KioskFragmentFactory loginIntentFactory, KioskStore kioskRepository, CategoriesManager categoryLoaderProvider, AppLifecycleService appLifecycleEvents) {
        this.application = application;
        this.kioskRouter = kioskRouter;
        this.menuRegistry = menuRegistry;
        this.issueContentManager = issueContentManager;
        this.kioskApi = kioskApi;
        this.actionUrlManager = actionUrlManager;
        this.connectivityChecker = connectivityChecker;
        this.entitlementManager = entitlementManager;
        this.selectedIssueHolder = selectedIssueHolder;
        this.kioskSyncStrategy = kioskSyncStrategy;
        this.kioskPurchasesManager = kioskPurchasesManager;
        this.preferenceStorage = preferenceStorage;
        this.appConfig = appConfig;
        this.contentCleaner = contentCleaner;
        this.loginIntentFactory = loginIntentFactory;
        this.kioskRepository = kioskRepository;
        this.categoryLoaderProvider = categoryLoaderProvider;
        this.appLifecycleEvents = appLifecycleEvents;
        // A copy-on-write set, so `add` and `remove` can run while a notification loop iterates
        // its snapshot copy.
        this.listeners = new CopyOnWriteArraySet<>();
        this.issueContentManager.addListener(this);
        menuRegistry.addFilter(this);
        actionUrlManager.addActionUrlHandler(this);
        // Taken from the router. The download-state handler checks it for null before posting,
        // while the other posting methods use it directly.
        this.kioskEventBus = this.kioskRouter.getKiosk();
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object extra) {
        String issueId = IdConverter.convertId(contentPackage.getId());
        Publication issue = IssueUtils.findIssueById(this.kioskSubject.getValue(), issueId);
        if (issue != null) {
            switch (newState) {
                case DOWNLOAD_IN_PROGRESS: {
                    if (this.kioskEventBus != null) {
                        this.kioskEventBus.post(new IssueDownloadInProgress(issue));
                    }
                    break;
                }
                case DOWNLOAD_CANCELLED: {
                    if (this.kioskEventBus != null) {
                        this.kioskEventBus.post(new IssueDownloadCancelled(issue));
                    }
                    break;
                }
                case DOWNLOAD_FAILED: {
                    if (this.kioskEventBus != null) {
                        this.kioskEventBus.post(new IssueDownloadFailed(issue));
                    }
                    break;
                }
                case DOWNLOAD_COMPLETE: {
                    // The preview check comes first. A finished `Issue2` posts a preview event for
                    // the `Issue` returned by `getPublication`, while a finished plain `Issue`
                    // posts the full completion event.
                    if (issue instanceof Issue2) {
                        Issue entity = ((Issue2) issue).getPublication();
                        if (this.kioskEventBus != null) {
                            this.kioskEventBus.post(new PreviewDownloadComplete(entity));
                        }
                    } else if (issue instanceof Issue) {
                        Issue entity = (Issue) issue;
                        if (this.kioskEventBus != null) {
                            this.kioskEventBus.post(new IssueDownloadComplete(entity));
                        }
                        // If downloading of full issue was finished, delete preview issue content
                        Issue2 preview = entity.getPreviewIssue();
                        if (preview != null) {
                            // Fire-and-forget. `deleteIssue` switches to the io scheduler itself,
                            // so this callback does not wait for the preview's content to go.
                            deleteIssue(preview).subscribe();
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Tells whether this filter matches the given menu entry.
     *
     * @param appMenuEntry the menu entry
     * @return true if this instance matches the entry
     */
    @Override
    public boolean matches(AppMenuEntry appMenuEntry) {
        String url = com.google.common.base.Strings.nullToEmpty(appMenuEntry.getUrl());
        boolean matchesSubscriptionsWithKioskUrl = UriPatterns.SUBSCRIPTIONS_OPEN.matcher(url).matches();
        if (matchesSubscriptionsWithKioskUrl) {
            // case A: app is a single issue app
            boolean singleIssueApp = (appConfig.getAppType() == AppType.SINGLE_ISSUE);
            // case B: nothing can be subscribed to
            boolean hasSubscriptionMenu = appConfig.isCouponsEnabled() || appConfig.isPrintSubscriptionEnabled();
            boolean hasIssues = appConfig.isEntitlementEnabled() && !appConfig.isSubscriptionsEntitlementHidden();
            // The filter runs over the folders of the current catalog. The result can therefore
            // change after each sync, which is why `onKioskSynced` resets the menu.
            boolean hasAvailableSubscriptions = !com.google.common.collect.Collections2.filter(IssueUtils.getAllFolders(kioskSubject.getValue()), KioskFilters.HAS_ISSUES).isEmpty();
            // The subscriptions entry matches in a single-issue app, or when no subscription
            // feature, no folder with issues and no entitlement issue list exists. For example,
            // with coupons and print subscriptions off, entitlement enabled but subscriptions
            // hidden, and no folder passing HAS_ISSUES, all three flags are false and the entry
            // matches.
            return singleIssueApp || !(hasSubscriptionMenu || hasAvailableSubscriptions || hasIssues);
        } else if (UriPatterns.OAUTH_START.matcher(url).matches()) {
            // matches if entitlement or the config feature is disabled
            return !appConfig.isEntitlementEnabled() || !appConfig.isConfigFeatureEnabled();
        } else if (UriPatterns.FEED_OPEN.matcher(url).matches()) {
            // the channels' feed only in an app with channels
            return !appConfig.isChannelsEnabled();
        }
        return false;
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        Uri uri = actionUrl.getUri();
        String uriString = uri.toString();
        // The matcher is built up front, but it is only matched after the login, logout and kiosk
        // patterns have failed.
        Matcher issueOpen = UriPatterns.ISSUE_OPEN.matcher(uriString);
        if (UriPatterns.LOGIN_PERFORM.matcher(uriString).matches()) {
            String token = uri.getQueryParameter("token");
            String roles = uri.getQueryParameter("roles");
            // The URL is still reported as handled, so nothing else processes a login link that
            // lacks credentials.
            if (token == null || roles == null) {
                LOG.warn("Entitlement login not possible, token or roles are missing");
                return true;
            }

            String loginName = uri.getQueryParameter("login_name");
            String refreshToken = uri.getQueryParameter("refresh_token");
            String successUrl = uri.getQueryParameter("success_url");

            if (!TextUtils.isEmpty(loginName)) {
                entitlementManager.updateLoginName(loginName);
            }

            // Splits the roles on commas and drops empty parts, so "a,,b," becomes ["a", "b"].
            List<String> rolesList = Splitter.on(",").omitEmptyStrings().splitToList((CharSequence) roles);
            // After login it waits for the purchase manager's next billing callback, and any
            // outcome completes that wait. Errors from the wait itself are swallowed. The work
            // runs on io, and the result or a login error is delivered on the main thread.
            entitlementManager.loginWithCredentials(token, refreshToken, loginName, rolesList)
                    .ignoreElement()
                    .andThen(Completable.create((CompletableOnSubscribe) emitter -> bindPurchasesCallback(emitter)).onErrorComplete())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> handleKioskSyncResult(successUrl, loginName), e -> logKioskSyncError(e));
            return true;
        } else if (UriPatterns.LOGOUT_PERFORM.matcher(uriString).matches()) {
            String successUrl = uri.getQueryParameter("success_url");
            // `logoutAndSync` blocks on an io thread. Success and failure both end in
            // `finishLoginInternal`, so the success URL is honoured even when logout failed.
            Completable.fromAction(() -> this.logoutAndSync())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> finishLogin(successUrl), e -> finishLogoutWithError(successUrl, e));
            return true;
        } else if (UriPatterns.KIOSK_OPEN.matcher(uriString).matches()) {
            this.kioskRouter.openKiosk();
            return true;
        } else if (issueOpen.matches() && !issueOpen.group(1).contains("/")) {
            // an issue's link (the download notification's tap, pkapp:action/openIssueByID): the issue by its id
            observeIssue(issueOpen.group(1)).subscribe(this::openDownloadedIssue, e -> LOG.warn("Issue link {} failed", uriString, e));
            return true;
        } else if (UriPatterns.FEED_OPEN.matcher(uriString).matches()) {
            this.kioskRouter.openFragment(ChannelFeedFragment.newInstance(null));
            return true;
        } else if (UriPatterns.SUBSCRIPTIONS_OPEN.matcher(uriString).matches()) {
            this.kioskRouter.openFragment(loginIntentFactory.createAccountFragment());
            return true;
        } else if (UriPatterns.OAUTH_CANCEL.matcher(uriString).matches()) {
            // nothing to do
            return true;
        }
        return false;
    }

    /** Opens a downloaded issue in the reader as its cell's Open does; one not downloaded or not bought stays closed. */
    private void openDownloadedIssue(Issue issue) {
        IssueState state = issueContentManager.getIssueState(issue);
        // Both CURRENT and OUTDATED mean content is on disk. Queued, downloading and other states
        // do not open the reader.
        boolean downloaded = state == IssueState.CURRENT || state == IssueState.OUTDATED;
        if (downloaded && (!issue.isPaid() || kioskPurchasesManager.isPurchased(issue))) {
            kioskRouter.openContent(issue.getId(), IssueUtils.createIssueBundle(issue, null), TransitionType.FADE);
        } else {
            LOG.warn("Issue {} not opened: {}, paid {}", issue.getId(), state, issue.isPaid());
        }
    }

    /**
     * Registers a fresh callback on every call. Success, error and cancel all complete the
     * emitter, so this step never fails the login chain.
     */
    private void bindPurchasesCallback(CompletableEmitter emitter) throws Exception {
        this.kioskPurchasesManager.registerListener(new BillingCallbacks() {
            @Override
            public void onSuccess() {
                emitter.onComplete();
            }

            @Override
            public void onError() {
                emitter.onComplete();
            }

            @Override
            public void onCancel() {
                emitter.onComplete();
            }
        });
    }

    /**
     * Runs on the main thread after the billing wait. Login is checked again, and any success URL
     * is dispatched before `LoggedInAfterSync` is posted.
     */
    private void handleKioskSyncResult(String successUrl, String loginName) throws Exception {
        if (this.entitlementManager.isLoggedIn()) {
            LOG.debug("Still logged in after kiosk sync");
            if (!TextUtils.isEmpty(successUrl)) {
                LOG.debug("Success url provided, calling handleActionUrl");
                this.actionUrlManager.handleActionUrl(successUrl);
            }
            this.kioskEventBus.post(new LoggedInAfterSync(loginName));
        } else {
            this.kioskEventBus.post(new NotLoggedInAfterSync(loginName));
            LOG.warn("Not logged in anymore after kiosk sync - login information was not correct");
        }
    }

    private static void logKioskSyncError(Throwable throwable) throws Exception {
        LOG.warn("Error during kiosk sync", throwable);
    }

    /**
     * Runs on an io thread and blocks at each step. A logout error is replaced by Success, so
     * purchases are still reset and `sync` still runs, and errors from `sync` are ignored.
     */
    private void logoutAndSync() throws Exception {
        entitlementManager.logout().onErrorReturnItem(EntitlementOutcome.Success.INSTANCE).blockingGet();
        kioskPurchasesManager.reset();
        sync().onErrorResumeNext((Function<Throwable, CompletableSource>) e -> ignoreError(e)).toObservable().blockingSubscribe();
    }

    /**
     * Maps any throwable to an already-completed `Completable` so the logout sequence carries on.
     */
    private static CompletableSource ignoreError(Throwable throwable) throws Exception {
        return Completable.complete();
    }

    private void finishLogin(final String successUrl) throws Exception {
        finishLoginInternal(successUrl);
    }

    /**
     * Logs the failure and then follows the same path as a successful logout.
     */
    private void finishLogoutWithError(final String successUrl, Throwable t) throws Exception {
        LOG.warn("Error during logout: {}", t);
        finishLoginInternal(successUrl);
    }

    /**
     * A timestamp of -1 means never stored, so `hasKiosk` is true once either a full or a partial
     * sync has been recorded. Each call also subscribes to lifecycle events so that resumes can
     * trigger stale refreshes.
     */
    @SuppressLint("CheckResult")
    public void refreshKioskState() {
        boolean hasKiosk = this.getLastSyncTime() != -1 || this.getLastPartialSyncTime() != -1;
        getSyncStatus().flatMapCompletable(status -> handleCategoryStatus(hasKiosk, status)).subscribeOn(Schedulers.io()).subscribe(() -> logKioskLoaded());
        appLifecycleEvents.getLifecycleEvents().subscribe(event -> handleLifecycleEvent(event), error -> logLifecycleError(error));
    }

    /**
     * NEEDED only tells listeners on the main thread and loads no catalog. Otherwise a previously
     * synced app restores its stored catalog and refreshes afterwards if stale, while an app that
     * has never synced starts a network refresh at once.
     */
    private CompletableSource handleCategoryStatus(boolean hasKiosk, CategorySelectionStatus status) throws Exception {
        LOG.debug("categorySelectionStatus={}", status);
        this.categorySelectionStatus = status;
        switch (this.categorySelectionStatus) {
            case NEEDED: {
                return Completable.complete().observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> notifyListenersCategoryNeeded());
            }
            default: {
                if (hasKiosk) {
                    // The Boolean in the pair is the limited flag. A full restore carries false.
                    Single<Pair<Catalog, Boolean>> restoreStream = this.kioskRepository.getKiosk().map(catalog -> toFullSyncPair(catalog));
                    Flowable<Pair<Catalog, Boolean>> syncStream;
                    if (appConfig.isInitialSyncLimitEnabled()) {
                        Single<Pair<Catalog, Boolean>> limitedSyncStream = this.kioskRepository.getKioskById(100).map(catalog -> toLimitedSyncPair(catalog));
                        // `concat` emits the limited catalog before the full one, so listeners
                        // first receive a partial catalog flagged as limited.
                        syncStream = Single.concat(limitedSyncStream, restoreStream);
                    } else {
                        syncStream = restoreStream.toFlowable();
                    }
                    // The `doOnNext` before `observeOn` runs on io for the blocking storage work.
                    // The one after it publishes on the main thread, and the stale check runs only
                    // after both pairs have been applied.
                    return syncStream.subscribeOn(Schedulers.io()).doOnNext((Consumer<Pair<Catalog, Boolean>>) pair -> persistKioskPair(pair)).observeOn(AndroidSchedulers.mainThread()).doOnNext((Consumer<Pair<Catalog, Boolean>>) pair -> applyKioskPair(pair)).ignoreElements().doOnComplete(() -> updateKioskIfStale());
                } else {
                    return Completable.fromAction(() -> refresh());
                }
            }
        }
    }

    private static Pair toFullSyncPair(Catalog catalog) throws Exception {
        return new Pair<>(catalog, false);
    }

    private static Pair toLimitedSyncPair(Catalog catalog) throws Exception {
        return new Pair<>(catalog, true);
    }

    private void persistKioskPair(Pair pair) throws Exception {
        LOG.debug("doOnSuccess with kiosk -> {}", pair);
        // Waits for the purchase manager to finish with the catalog before the issue storage is
        // updated, in that order.
        kioskPurchasesManager.downloadIssue((Catalog) pair.getFirst(), (boolean) pair.getSecond()).toObservable().blockingSubscribe();
        issueContentManager.updateState((Catalog) pair.getFirst(), (boolean) pair.getSecond());
    }

    private void applyKioskPair(Pair pair) throws Exception {
        onKioskSynced((Catalog) pair.getFirst(), (boolean) pair.getSecond());
    }

    private void updateKioskIfStale() throws Exception {
        if (isKioskStale()) {
            this.refresh();
        }
    }

    private static void logKioskLoaded() throws Exception {
        LOG.debug("Kiosk loaded");
    }

    /**
     * Only Resumed events count, and nothing happens while a category choice is pending. A null
     * status is not NEEDED, so resumes before `refreshKioskState` finishes still check staleness.
     */
    private void handleLifecycleEvent(AppLifecycleEvent event) throws Exception {
        if (categorySelectionStatus != CategorySelectionStatus.NEEDED && event instanceof AppLifecycleEvent.Resumed) {
            LOG.debug("appLifecycleEvent -> Resumed -> check for kiosk update");
            if (isKioskStale()) {
                LOG.debug("appLifecycleEvent -> Resumed -> trigger kiosk update");
                this.refresh();
            }
        }
    }

    private static void logLifecycleError(Throwable throwable) throws Exception {
        LOG.warn("Error handling app lifecycle event: {}", throwable.getMessage(), throwable);
    }

    /**
     * Fire-and-forget. Every effect of the sync happens in the `doOnNext` handlers inside the
     * stream, so the emitted events themselves are discarded here.
     */
    @Override
    public void refresh() {
        LOG.debug("updateKiosk");

        kioskSyncEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Deferred so that connectivity and the busy flag are checked when subscribed, not when this
     * method is called.
     */
    public Observable<KioskSyncEvent> kioskSyncEvents() {
        return Observable.defer(() -> createKioskSyncStream());
    }

    /**
     * Four outcomes are possible. Online and idle runs a sync, and online but busy emits nothing.
     * Offline with no stored kiosk emits a NO_CONNECTION error, and offline with a stored kiosk
     * replays the current catalog followed by FINISHED.
     */
    private ObservableSource createKioskSyncStream() throws Exception {
        boolean isOnline = this.connectivityChecker.isConnected();

        if (isOnline) {
            if (this.syncInProgress.compareAndSet(false, true)) {

                if (this.appConfig.isInitialSyncLimitEnabled()) {
                    // The limited sync runs first and the full sync only after it completes. Error
                    // events also end in `onComplete`, so the full sync still runs when the
                    // limited one fails.
                    return createSyncObservable(true).concatWith(createSyncObservable(false));
                } else {
                    return createSyncObservable(false);
                }
            } else {
                // currently busy
                return Observable.empty();
            }
        } else {

            // check if we have a kiosk
            boolean hasNoKiosk = this.getLastSyncTime() == -1 && this.getLastPartialSyncTime() == -1;
            if (hasNoKiosk) {
                Exception e = new Exception("No kiosk available and not online");
                // This error is delivered on the main thread to listeners with limited=false, and
                // `syncInProgress` is not touched on this path.
                return Observable.just(KioskSyncEvent.error(false, KioskManager.ErrorType.NO_CONNECTION, e))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(syncEvent -> handleSyncError(syncEvent));
            } else {
                // The subject never completes, so `take(1)` ends its part after the current
                // catalog. If no catalog exists yet, the stream waits for the first one.
                return Observable.concat(this.kioskSubject.map(catalog -> kioskAvailableEvent(catalog)).take(1), Observable.just(KioskSyncEvent.finished(false)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(syncEvent -> handleSyncEvent(syncEvent)).take(2);
            }

        }
    }

    private void handleSyncError(KioskSyncEvent syncEvent) throws Exception {
        notifyListenersError(syncEvent.getErrorType(), syncEvent.getException(), false);
    }

    private static KioskSyncEvent kioskAvailableEvent(Catalog catalog) throws Exception {
        return KioskSyncEvent.kioskAvailable(false, catalog);
    }

    /**
     * Handles only the offline replay events. FINISHED tells listeners the sync is done and resets
     * the menu, and other event types are ignored.
     */
    private void handleSyncEvent(KioskSyncEvent syncEvent) throws Exception {
        switch (syncEvent.getType()) {
            case KIOSK_AVAILABLE: {
                notifyListenersKioskChanged(getLastSyncTime() != -1);
                break;
            }
            case FINISHED: {
                notifyListenersSyncFinished();
                menuRegistry.reset();
                break;
            }
        }
    }

    /**
     * The emitter body runs on io, and each event is then handled on the main thread by
     * `handleSyncStateEvent` before reaching the subscriber.
     */
    private Observable<KioskSyncEvent> createSyncObservable(boolean limited) {
        return Observable.<KioskSyncEvent>create(emitter -> performKioskSync(limited, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(syncEvent -> handleSyncStateEvent(limited, syncEvent));
    }

    /**
     * Emits STARTED, KIOSK_AVAILABLE and FINISHED on success, or STARTED followed by ERROR. Every
     * path ends with `onComplete` and never `onError`, so failures travel as events.
     */
    private void performKioskSync(boolean limited, ObservableEmitter emitter) throws Exception {
        try {
            final Stopwatch stopwatch = Stopwatch.create(LOG, "updateKioskOnline", false);

            LOG.debug("Kiosk update started, limited: {}", limited);

            // Captured before the request, so the merge and the download restart compare against
            // the catalog from before this sync.
            Catalog currentKiosk = kioskSubject.getValue();

            if (!emitter.isDisposed()) {
                emitter.onNext(KioskSyncEvent.started(limited));
            }
            stopwatch.lap("currentKiosk");

            // A fresh map on every call, so the limited flag never carries over to the following
            // full sync.
            Map<String, String> kioskQueryParams = buildKioskQueryParams();
            if (limited) {
                kioskQueryParams.put("limited", "true");
                stopwatch.lap("kioskQueryParams.put limited=true");
            }

            // A synchronous Retrofit call. This is allowed here only because the body runs on the
            // io scheduler.
            Response<CatalogDto> kioskResponse = this.kioskApi.getKiosk(kioskQueryParams).execute();
            stopwatch.lap("kioskCall.execute()");
            if (kioskResponse.isSuccessful()) {
                CatalogDto kioskResponseBody = kioskResponse.body();
                stopwatch.lap("kioskResponse.body()");

                // `checkNotNull` throws when mapping yields null. The catch below turns that into
                // an ERROR event.
                Catalog remoteKiosk = com.google.common.base.Preconditions.checkNotNull(ContentMapper.mapIssue(kioskResponseBody));
                // A limited response is combined with the current catalog through `mergeKiosk`,
                // while a full response or a first sync replaces it outright.
                if (limited && currentKiosk != null) {
                    remoteKiosk = KioskMergerKt.mergeKiosk(currentKiosk, remoteKiosk);
                    stopwatch.lap("KioskKt.mergeKiosk");
                }

                IssueUtils.linkKioskHierarchy(remoteKiosk);
                stopwatch.lap("setForeignKeyRelations");

                // Purchases are updated before issue states, and both finish before any listener
                // sees the new catalog.
                this.kioskPurchasesManager.downloadIssue(remoteKiosk, limited).blockingAwait();
                stopwatch.lap("mKioskPurchasesManager.onKioskUpdated");

                this.issueContentManager.updateState(remoteKiosk, limited);
                stopwatch.lap("mIssueContentManager.onKioskUpdated");

                // never re-migrate
                if (this.getLastSyncTime() == -1) {
                    // No full sync time exists yet, so content from older directory layouts is
                    // moved over. A failure here throws and becomes an ERROR event.
                    migrateOldIssues(remoteKiosk, limited).blockingAwait();
                    stopwatch.lap("migrateOldIssues");
                }

                // restart blocked or paused downloads
                if (currentKiosk != null) {
                    // Takes the issues of the previous catalog that are queued or downloading.
                    List<Issue> outdated = kotlin.collections.CollectionsKt.filter(IssueUtils.collectIssues(currentKiosk.getPublications()), issue -> isIssueDownloading(issue));
                    int outdatedSize = outdated.size();
                    for (int i = 0; i < outdatedSize; i++) {
                        Issue entity = outdated.get(i);
                        Publication item = IssueUtils.findIssueById(remoteKiosk, entity.getIssueId());
                        // An issue gone from the new catalog has its content removed. For a
                        // version change, say from 3 to 4, the old content is removed and the
                        // storage also drops the new catalog entry's record.
                        if (item == null) {
                            deleteIssue(entity).blockingAwait();
                        } else if (entity.getVersion() != item.getVersion()) {
                            deleteIssue(entity).blockingAwait();
                            this.issueContentManager.deleteIssue(item);
                        }
                    }
                }
                stopwatch.lap("restart Downloads");


                // Sent before the synchronizer runs, so listeners show the new catalog while
                // cleanup continues.
                emitter.onNext(KioskSyncEvent.kioskAvailable(limited, remoteKiosk));
                stopwatch.lap("KioskSyncEvent -> KioskAvailable");

                // The synchronizer reports the issues it deleted, and each one's content and
                // bookmarks are removed. `blockingAwait` holds FINISHED until all deletions
                // complete.
                this.kioskSyncStrategy.synchronize(remoteKiosk)
                        .flatMap(result -> streamDeletedIssues(result))
                        .flatMapCompletable(e -> deleteIssue(e))
                        .blockingAwait();
                stopwatch.lap("mKioskSynchronizationStrategy.synchronize");


                emitter.onNext(KioskSyncEvent.finished(limited));
                stopwatch.report();
                emitter.onComplete();

                LOG.debug("Kiosk update finished: success");
            } else {
                // A non-2xx response carries its status code in the error message, such as "Could
                // not load remoteKiosk: 500".
                Exception e = new Exception(String.format("Could not load remoteKiosk: %s", kioskResponse.code()));
                emitter.onNext(KioskSyncEvent.error(limited, KioskManager.ErrorType.OTHER, e));
                emitter.onComplete();
                LOG.debug("Kiosk update finished: failed: {}", e.getMessage());
            }

        } catch (Exception e) {
            // Any exception thrown during the steps above, including blocking awaits, becomes an
            // ERROR event with type OTHER.
            LOG.debug("Kiosk update finished: error: {}", e.getMessage());
            emitter.onNext(KioskSyncEvent.error(limited, KioskManager.ErrorType.OTHER, e));
            emitter.onComplete();
        }
    }

    /**
     * Returns a boxed Boolean because it is used as the Kotlin `filter` predicate above.
     */
    private Boolean isIssueDownloading(Issue issue) {
        IssueState state = this.issueContentManager.getIssueState(issue);

        return state == IssueState.DOWNLOAD_QUEUED || state == IssueState.DOWNLOADING;
    }

    private static ObservableSource<? extends Publication> streamDeletedIssues(KioskSynchronizer.SynchronizationResult result) throws Exception {
        return Observable.fromIterable(result.getDeletedIssues());
    }

    /**
     * Runs on the main thread. KIOSK_AVAILABLE stores the partial or full sync time before
     * publishing the catalog.
     */
    private void handleSyncStateEvent(boolean limited, KioskSyncEvent syncEvent) throws Exception {
        switch (syncEvent.getType()) {
            case STARTED: {
                notifyListenersSyncStarted();
                break;
            }
            case KIOSK_AVAILABLE: {
                if (limited) {
                    markPartialSync();
                } else {
                    markLastSync();
                }
                onKioskSynced(syncEvent.getCatalog(), limited);
                break;
            }
            case FINISHED: {
                // The flag is cleared before listeners are told, so a listener may start a new
                // sync from its callback.
                setSyncInProgress(false);

                notifyListenersSyncFinished();
                if (categorySelectionStatus != null && categorySelectionStatus == CategorySelectionStatus.NEEDED) {
                    notifyListenersCategoryNeeded();
                }
                break;
            }
            case ERROR: {
                setSyncInProgress(false);
                notifyListenersError(syncEvent.getErrorType(), syncEvent.getException(), limited);
                break;
            }
        }
    }

    private void setSyncInProgress(boolean value) {
        this.syncInProgress.set(value);
    }

    /**
     * Only the full sync time counts. With a maximum age of 60 minutes, a full sync 90 minutes ago
     * is stale and one 30 minutes ago is not. A never-synced app (-1) is always stale.
     */
    public boolean isKioskStale() {
        long lastSyncTime = getLastSyncTime();

        long currentTimeMinusConfiguredSyncTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(application.getResources().getInteger(AppResources.IntegerResources.kiosk_sync_max_age_minutes));
        return lastSyncTime < currentTimeMinusConfiguredSyncTime;
    }

    @Override
    public Single<Catalog> loadKiosk() {
        // This class never completes the subject, so the `Single` waits until a catalog exists and
        // then takes the latest one.
        return observeKiosk().firstOrError();
    }

    @Override
    public Observable<Catalog> observeKiosk() {
        // `hide` keeps callers from casting back to the subject and pushing catalogs themselves.
        return kioskSubject.hide();
    }

    @Override
    public Maybe<Issue> observeIssue(final String issueId) {
        // Completes empty when the id is unknown or belongs to a non-`Issue` publication. The
        // lookup runs on io and the result arrives on the main thread.
        return loadKiosk()
                .subscribeOn(Schedulers.io())
                .map(kiosk -> wrapIssueLookup(issueId, kiosk))
                .filter((Predicate<Optional>) Optional::isPresent)
                .map((Function<Optional<Publication>, Publication>) Optional::get)
                .filter(issue -> isIssuePublication(issue))
                .map(issue -> castToIssue(issue))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Optional<Publication> wrapIssueLookup(final String issueId, Catalog kiosk) throws Exception {
        return Optional.fromNullable(IssueUtils.findIssueById(kiosk, issueId));
    }

    private static boolean isIssuePublication(Publication issue) throws Exception {
        return issue instanceof Issue;
    }

    private static Issue castToIssue(Publication issue) throws Exception {
        return (Issue) issue;
    }

    @Override
    public Maybe<Publication> getIssueDetails(final String issueOrItemId) {
        // the preview a Composer Connect downloaded is in no catalog
        Publication composerPreview = ComposerConnectUtil.INSTANCE.createComposerConnectIssue();
        // Checked by id before the catalog is consulted, so that id resolves even when no catalog
        // has loaded.
        if (composerPreview.getId().equals(issueOrItemId)) {
            return Maybe.just(composerPreview);
        }
        return loadKiosk()
                .subscribeOn(Schedulers.io())
                .map(kiosk -> wrapEntityLookup(issueOrItemId, kiosk))
                .filter((Predicate<Optional>) Optional::isPresent)
                .map((Function<Optional<Publication>, Publication>) Optional::get)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Optional<Publication> wrapEntityLookup(String issueOrItemId, Catalog kiosk) throws Exception {
        return Optional.fromNullable(IssueUtils.findIssueById(kiosk, issueOrItemId));
    }

    public void addListenerAndNotify(KioskManager.Listener listener) {
        this.addListener(listener, true);
    }

    @Override
    public void addListener(KioskManager.Listener listener, boolean notify) {

        this.listeners.add(listener);
        if (notify) {
            notifyListenerOnSync(listener);
        }

    }

    @Override
    public void addListener(KioskManager.Listener listener) {
        this.addListener(listener, true); // a screen opened after the sync (the channel feed) gets the catalog at once
    }

    @Override
    public void removeListener(KioskManager.Listener listener) {
        this.listeners.remove(listener);
    }

    public Completable deleteIssueWithPreview(Issue issue) {
        // Removes the issue's own content first, then its preview's content, one after the other.
        return deleteIssue(issue).andThen(deleteIssue(issue.getPreviewIssue()));
    }

    public Completable addCategory(final String identifier, final String tags) {
        // Deferred, so the preferences are written only when the result is subscribed.
        return Completable.defer(() -> applyCategorySelection(identifier, tags));
    }

    /**
     * Stores the identifier and tags, records the choice and marks the status DONE. It then
     * removes tag-filtered issues and runs a sync.
     */
    private CompletableSource applyCategorySelection(final String identifier, final String tags) throws Exception {
        this.preferenceStorage.store(AppResources.StringResources.pref_kiosk_selected_category_identifier, identifier);
        this.preferenceStorage.store(AppResources.StringResources.pref_kiosk_selected_category_tags, tags);
        this.kioskEventBus.track("KIOSK_SELECTED_CATEGORY", identifier);
        this.categorySelectionStatus = CategorySelectionStatus.DONE;
        return selectCategoryCompletable();
    }

    public CategorySelectionStatus getCategorySelectionStatus() {
        return this.categorySelectionStatus;
    }

    private CompletableSource createUnavailableIssuesCleanup() throws Exception {
        return Completable.create((CompletableOnSubscribe) emitter -> cleanUnavailableIssues(emitter));
    }

    @Override
    public Completable sync() {
        // Deferred so the current catalog is read at subscription time.
        return Completable.defer(() -> createUnavailableIssuesCleanup());
    }

    /**
     * Walks every folder's issues, consults the purchase manager's `isExpired` for each, and
     * deletes content one issue at a time while blocking. With no catalog it completes at once.
     */
    private void cleanUnavailableIssues(CompletableEmitter emitter) throws Exception {
        Catalog kiosk = this.kioskSubject.getValue();

        if (kiosk != null) {
            List<Publication2> folders = kiosk.getPublications();
            for (Publication2 folder : folders) {
                List<Issue> issues = folder.getCategories();
                for (Issue issue : issues) {
                    if (!this.kioskPurchasesManager.isExpired(issue)) {
                        deleteIssue(issue).blockingAwait();
                    }
                }
            }
        }
        emitter.onComplete();
    }

    public Maybe<Publication> observeEntity(String entityId) {
        // Looks in the catalog first. `Maybe.concat` subscribes to the network source only when
        // the catalog lookup is empty, and `firstElement` keeps the first hit.
        Maybe<Publication> kioskEntity = loadKiosk()
                .map(kiosk -> lookupIssue(entityId, kiosk))
                .filter((Predicate<Optional>) Optional::isPresent)
                .map((Function<Optional<Publication>, Publication>) Optional::get);
        Maybe<Publication> networkEntity = loadIssueFromCacheOrRemote(entityId);
        return Maybe.concat(kioskEntity, networkEntity).firstElement();
    }

    private static Optional<Publication> lookupIssue(String entityId, Catalog kiosk) throws Exception {
        return Optional.fromNullable(IssueUtils.findIssueById(kiosk, entityId));
    }

    public Maybe<Publication> observeEntityByAlias(String issueId) {
        Maybe<Publication> kioskEntity = loadKiosk()
                .map(kiosk -> lookupEntity(issueId, kiosk))
                .filter((Predicate<Optional>) Optional::isPresent)
                .map((Function<Optional<Publication>, Publication>) Optional::get);
        // Same two-step lookup as `observeEntity`, but matched by alias instead of id.
        Maybe<Publication> networkEntity = loadEntityFromCacheOrRemote(issueId);
        return Maybe.concat(kioskEntity, networkEntity).firstElement();
    }

    private static Optional<Publication> lookupEntity(String itemId, Catalog kiosk) throws Exception {
        return Optional.fromNullable(IssueUtils.findIssueByAlias(kiosk, itemId));
    }

    public Maybe<Publication> observeIssueFromKiosk(String issueId) {
        Maybe<Publication> kioskEntity = loadKiosk()
                .map(kiosk -> lookupItem(issueId, kiosk))
                .filter((Predicate<Optional>) Optional::isPresent)
                .map((Function<Optional<Publication>, Publication>) Optional::get);
        // Same two-step lookup, matched by name.
        Maybe<Publication> networkEntity = loadItemFromCacheOrRemote(issueId);
        return Maybe.concat(kioskEntity, networkEntity).firstElement();
    }

    private static Optional<Publication> lookupItem(String itemId, Catalog kiosk) throws Exception {
        return Optional.fromNullable(IssueUtils.findIssueByName(kiosk, itemId));
    }

    @Override
    public String getKioskId() {
        // Returns the stored tags of the selected category, or null when none is saved.
        // `buildKioskQueryParams` sends them as the tags query parameter.
        return preferenceStorage.restore(AppResources.StringResources.pref_kiosk_selected_category_tags, null);
    }

    private Maybe<Publication> loadIssueFromCacheOrRemote(String entityId) {
        // The three loaders send the same query and differ only in how they search the returned
        // catalog: by id here, by alias and by name below.
        return loadFromCacheOrRemote(() -> this.buildIssueQueryParams(entityId), kiosk -> findIssueInKiosk(entityId, kiosk));
    }

    private Map buildIssueQueryParams(String entityId) {
        Map<String, String> queryParams = buildKioskQueryParams();
        queryParams.put("entityId", entityId);
        return queryParams;
    }

    private static Publication findIssueInKiosk(String entityId, Catalog kiosk) throws Exception {
        return IssueUtils.findIssueById(kiosk, entityId);
    }

    private Maybe<Publication> loadEntityFromCacheOrRemote(String entityId) {
        return this.loadFromCacheOrRemote(() -> this.buildEntityQueryParams(entityId), kiosk -> findEntityInKiosk(entityId, kiosk));
    }

    private Map buildEntityQueryParams(String entityId) {
        Map<String, String> queryParams = buildKioskQueryParams();
        queryParams.put("entityId", entityId);
        return queryParams;
    }

    private static Publication findEntityInKiosk(String entityId, Catalog kiosk) throws Exception {
        return IssueUtils.findIssueByAlias(kiosk, entityId);
    }

    private Maybe<Publication> loadItemFromCacheOrRemote(String entityId) {
        return loadFromCacheOrRemote(() -> this.buildItemQueryParams(entityId), kiosk -> findItemInKiosk(entityId, kiosk));
    }

    private Map buildItemQueryParams(String entityId) {
        Map<String, String> queryParams = buildKioskQueryParams();
        queryParams.put("entityId", entityId);
        return queryParams;
    }

    private static Publication findItemInKiosk(String issueOrItemId, Catalog kiosk) throws Exception {
        return IssueUtils.findIssueByName(kiosk, issueOrItemId);
    }

    private Maybe<Publication> loadFromCacheOrRemote(Supplier<Map<String, String>> params, Function<Catalog, Publication> extractor) {
        // Despite the name, every subscription goes to the network. Nothing is read from a cache
        // here.
        return Maybe.create((MaybeOnSubscribe<Publication>) emitter -> fetchFromRemote(params, extractor, emitter));
    }

    /**
     * Offline fails with `NoConnectionException`. A failed or empty response, or one that lacks
     * the entity, completes empty. A hit is synchronized, merged into the current catalog,
     * published as a limited update and then returned.
     */
    private void fetchFromRemote(Supplier params, Function extractor, MaybeEmitter emitter) throws Exception {
        if (this.connectivityChecker.isConnected()) {
            Response<CatalogDto> response = this.kioskApi.getKiosk((Map) params.get()).execute();
            if (response.isSuccessful()) {
                CatalogDto catalog = response.body();
                if (catalog != null) {
                    Catalog mapped = ContentMapper.mapIssue(catalog);
                    if (mapped != null) {
                        IssueUtils.linkKioskHierarchy(mapped);
                        Publication result = (Publication) extractor.apply(mapped);
                        if (result != null) {
                            LOG.debug("Kiosk request succeeded with issue {}", result);
                            // Runs the synchronizer on the fetched catalog before it is merged in,
                            // on the same thread.
                            this.kioskSyncStrategy.synchronizeBlocking(mapped);
                            Catalog currentKiosk = this.kioskSubject.getValue();
                            Catalog updatedKiosk = KioskMergerKt.mergeKiosk(currentKiosk, mapped);
                            this.kioskPurchasesManager.downloadIssue(updatedKiosk, true).toObservable().blockingSubscribe();
                            this.issueContentManager.updateState(updatedKiosk, true);
                            // Publishes with limited=true because the fetched catalog is only part
                            // of the kiosk.
                            this.onKioskSynced(updatedKiosk, true);
                            emitter.onSuccess(result);
                        } else {
                            LOG.warn("Kiosk request succeeded but contained no issues");
                            emitter.onComplete();
                        }
                    } else {
                        throw new AssertionError();
                    }
                } else {
                    LOG.warn("Kiosk request succeeded but contained no kiosk");
                    emitter.onComplete();
                }
            } else {
                LOG.warn("Kiosk request failed with code {}", response.code());
                emitter.onComplete();
            }
        } else {
            emitter.onError(new NoConnectionException());
        }
    }

    /**
     * The subject is updated first so the notifiers, which read `getValue()`, hand out the new
     * catalog. The menu reset comes after the catalog used by `matches` has changed.
     */
    private void onKioskSynced(Catalog catalog, boolean limited) {
        kioskSubject.onNext(catalog);
        notifyListenersKioskChanged(limited);
        menuRegistry.reset();
    }

    /**
     * The login screen is forced only when both app-start login flags are on. In that case the
     * success URL is not dispatched.
     */
    private void finishLoginInternal(final String successUrl) {
        // if app start login is enabled and enforced -> open login fragment
        boolean appStartLoginEnabled = appConfig.isEntitlementAppStartLoginEnabled();
        if (appConfig.isEntitlementAppStartForcedLoginEnabled() && appStartLoginEnabled) {
            this.kioskRouter.openFragment(loginIntentFactory.createLoginFragment(LoginMode.APP_START_LOGIN));
        } else if (!TextUtils.isEmpty(successUrl)) {
            this.actionUrlManager.handleActionUrl(successUrl);
        }
        // The flag is true when the partial sync is newer. For example, a partial time of 200 and
        // a full time of 100 yield true.
        notifyListenersKioskChanged(getLastPartialSyncTime() > getLastSyncTime());
    }

    /**
     * Returns a new mutable map that callers extend. The map carries tags only when categories are
     * enabled and a selection is stored.
     */
    private Map<String, String> buildKioskQueryParams() {
        Map<String, String> queryParams = new HashMap<>();

        if (this.appConfig.isCategoriesEnabled()) {
            String kioskId = this.getKioskId();
            if (kioskId != null) {
                queryParams.put("tags", kioskId);
            }
        }

        return queryParams;
    }

    /**
     * Brings a new listener up to date. A pending category choice reports `onFinished`, no catalog
     * reports `onStarted`, and otherwise the catalog is delivered, followed by `onCancelled` while
     * a sync is running.
     */
    private void notifyListenerOnSync(KioskManager.Listener listener) {
        if (this.categorySelectionStatus == CategorySelectionStatus.NEEDED) {
            listener.onFinished();
        } else {
            if (this.kioskSubject.getValue() == null) {
                listener.onStarted();
            } else {
                if (this.syncInProgress.get()) {
                    listener.onIssueUpdated(this.kioskSubject.getValue(), this.getLastPartialSyncTime() > this.getLastSyncTime());
                    listener.onCancelled();
                } else {
                    listener.onIssueUpdated(this.kioskSubject.getValue(), this.getLastPartialSyncTime() > this.getLastSyncTime());
                }
            }
        }
    }

    private void deleteIssueContent(Publication issue) throws Exception {
        this.issueContentManager.cancelIssue(issue);
    }

    @Override
    public Completable deleteIssue(Publication issue) {
        return Completable.fromAction(() -> deleteIssueContent(issue))
                .andThen(this.issueContentManager.downloadIssue(issue))
                .doOnComplete(() -> onIssueDeleted(issue))
                .subscribeOn(Schedulers.io());

    }

    /**
     * The issue URL serves as the key for soft bookmarks, the last opened content and bookmarks.
     * If the deleted issue was the last one opened, that record is cleared.
     */
    private void onIssueDeleted(Publication issue) throws Exception {
        if (issue != null) {
            String issueId = issue.getUrl();
            if (this.selectedIssueHolder != null) {
                this.selectedIssueHolder.removeSoftBookmark(issueId);
                // Blocks for the stored id. This is acceptable here because `deleteIssue` runs
                // this on an io thread.
                Optional<String> selectedIssueIdOptional = this.selectedIssueHolder.getLastContentId().blockingGet();

                if (selectedIssueIdOptional.isPresent() && issueId != null) {
                    String selectedIssueId = selectedIssueIdOptional.get();
                    if (selectedIssueId.equals(issueId)) {
                        this.selectedIssueHolder.clearLastContentId().subscribe();
                    }
                }
            }
            if (this.contentCleaner != null) {
                this.contentCleaner.deleteBookmarks(issueId);
            }
            if (issue instanceof Issue) {
                this.kioskEventBus.post(new IssueContentDeleted((Issue) issue));
            }
        }
    }

    private Single<CategorySelectionStatus> getSyncStatus() {
        // Deferred so the category load and preference changes happen on the subscribing
        // scheduler, which is io in `refreshKioskState`.
        return Single.defer(() -> determineCategoryStatus());
    }

    /**
     * Only kiosk-type apps with categories enabled can need a choice, and every other case clears
     * any saved selection. A saved identifier that still exists is kept and its tags refreshed. A
     * missing or unknown one yields NEEDED.
     */
    private SingleSource determineCategoryStatus() throws Exception {
        if (this.appConfig.isCategoriesEnabled() && this.appConfig.getAppType() == AppType.KIOSK) {
            CategoriesManager provider = this.categoryLoaderProvider;
            // Blocks until the categories load. A load error leaves the saved selection untouched
            // below.
            CategoryLoader loadData = (CategoryLoader) provider.getCategories().blockingGet();
            CategoryList categories = loadData.getCategoryList();
            boolean hasValidCategories = categories != null && !categories.getCategories().isEmpty();

            if (!hasValidCategories) {
                if (loadData.getLoadError() == null) {
                    // only clean up if the categories were loaded without error
                    this.preferenceStorage.remove(AppResources.StringResources.pref_kiosk_selected_category_identifier);
                    this.preferenceStorage.remove(AppResources.StringResources.pref_kiosk_selected_category_tags);
                    this.kioskEventBus.track("KIOSK_SELECTED_CATEGORY", null);
                }
                return Single.just(CategorySelectionStatus.NOT_NEEDED);
            }

            // test if we have a selection saved for one of the categories
            String savedIdentifier = this.preferenceStorage.restore(AppResources.StringResources.pref_kiosk_selected_category_identifier, null);
            if (savedIdentifier != null) {
                Category category = categories.findCategory(savedIdentifier);
                if (category == null) {
                    // the selected identifier is not found - remove it from the preferences
                    this.preferenceStorage.remove(AppResources.StringResources.pref_kiosk_selected_category_identifier);
                    this.preferenceStorage.remove(AppResources.StringResources.pref_kiosk_selected_category_tags);
                    this.kioskEventBus.track("KIOSK_SELECTED_CATEGORY", null);
                    return Single.just(CategorySelectionStatus.NEEDED);
                } else {
                    // the last selected category is found, store its tags
                    this.preferenceStorage.store(AppResources.StringResources.pref_kiosk_selected_category_tags, category.getTags());
                    this.kioskEventBus.track("KIOSK_SELECTED_CATEGORY", category.getIdentifier());
                    return Single.just(CategorySelectionStatus.NOT_NEEDED);
                }
            } else {
                this.kioskEventBus.track("KIOSK_SELECTED_CATEGORY", null);
                return Single.just(CategorySelectionStatus.NEEDED);
            }
        } else {
            this.preferenceStorage.remove(AppResources.StringResources.pref_kiosk_selected_category_identifier);
            this.preferenceStorage.remove(AppResources.StringResources.pref_kiosk_selected_category_tags);
            this.kioskEventBus.track("KIOSK_SELECTED_CATEGORY", null);
            return Single.just(CategorySelectionStatus.NOT_NEEDED);
        }
    }

    private void notifyListenersSyncStarted() {
        // Iterates a snapshot so listeners may unregister during the loop. Each call is wrapped so
        // one throwing listener does not stop the others.
        for (KioskManager.Listener listener : new HashSet<KioskManager.Listener>(this.listeners)) {
            if (listener != null) {
                try {
                    listener.onCancelled();
                } catch (Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyListenersSyncFinished() {
        LOG.debug("notifyKioskSyncFinished");
        for (KioskManager.Listener listener : new HashSet<KioskManager.Listener>(this.listeners)) {
            if (listener != null) {
                try {
                    listener.onCompleted();
                } catch (Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Unlike the other notifiers, exceptions from `onError` are not caught here. They propagate to
     * the caller and end the loop early.
     */
    private void notifyListenersError(KioskManager.ErrorType error, Exception exception, boolean limited) {
        Catalog kiosk = kioskSubject.getValue();
        for (KioskManager.Listener listener : new HashSet<>(listeners)) {
            if (listener != null) {
                listener.onError(error, exception, kiosk, limited);
            }
        }
    }

    private void notifyListenersKioskChanged(boolean limited) {
        Catalog kiosk = kioskSubject.getValue();
        for (KioskManager.Listener listener : new HashSet<>(listeners)) {
            if (listener != null) {
                try {
                    listener.onIssueUpdated(kiosk, limited);
                } catch (Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    private void notifyListenersCategoryNeeded() {
        LOG.debug("notifyCategorySelectionNeeded");
        for (KioskManager.Listener listener : new HashSet<KioskManager.Listener>(this.listeners)) {
            if (listener != null) {
                try {
                    listener.onFinished();
                } catch (Exception e) {
                    LOG.warn("Error notifying listener: {}", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Called from `performKioskSync` only while no full sync time is stored, and the caller blocks
     * on it.
     */
    private Completable migrateOldIssues(Catalog remoteKiosk, boolean limited) {
        return Completable.create((CompletableOnSubscribe) emitter -> migrateOldIssuesInternal(remoteKiosk, limited, emitter));
    }

    private void migrateOldIssuesInternal(Catalog remoteKiosk, boolean limited, CompletableEmitter emitter) throws Exception {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
            // Picks top-level directories other than "content" and "bookmarks" as publication
            // folders.
            IOFileFilter contentFilter = FileFilterUtils.and(FileFilterUtils.directoryFileFilter(),
                    FileFilterUtils.and(FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter("content")), FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter("bookmarks"))));
            File externalFilesDir = application.getExternalFilesDir(null);
            File[] publicationFolders = externalFilesDir.listFiles((FileFilter) contentFilter);
            if (publicationFolders != null) {
                for (File publicationFolder : publicationFolders) {
                    File[] issueDirs = publicationFolder.listFiles((FileFilter) FileFilterUtils.directoryFileFilter());
                    if (issueDirs != null) {
                        for (File issueDir : issueDirs) {
                            String issueId = issueDir.getName();
                            Publication entity = IssueUtils.findIssueById(remoteKiosk, issueId);
                            boolean issueExists = entity != null;
                            // Versions of the older layout live in default shared preferences
                            // under "<id>_version". A missing entry reads as -1 and is treated as
                            // out of date.
                            int issueVersion = sharedPreferences.getInt(versionKey(issueId), -1);
                            boolean issueUpToDate = issueExists && issueVersion == entity.getVersion();
                            boolean issueHasContent = issueDir.list().length > 0;
                            // Example: a directory "abc" that holds files, with `abc_version` set
                            // to 5 and a catalog entry of version 5, is installed. The directory
                            // is deleted afterwards either way.
                            if (issueUpToDate && issueHasContent) {
                                LOG.debug("Migrate old issue content");
                                this.issueContentManager.installIssue(entity, issueDir);
                            }
                            LOG.debug("Delete old issue directory: {}", issueDir);
                            if (!FileUtils.deleteQuietly(issueDir)) {
                                LOG.warn("Could not delete directory: {}", issueDir);
                            }
                        }

                        // Publication folders are removed only during a full sync. A limited sync
                        // leaves them in place, though their issue directories are already gone.
                        if (!limited) {
                            if (!FileUtils.deleteQuietly(publicationFolder)) {
                                LOG.warn("Could not delete directory: {}", publicationFolder);
                            }
                        }
                    }
                }
            }
            emitter.onComplete();
        } catch (Exception e) {
            // Errors reach `performKioskSync`'s `blockingAwait`, which rethrows them into its
            // catch and emits an ERROR event.
            emitter.onError(e);
        }
    }

    private String versionKey(String issueId) {
        // For example, "abc" becomes "abc_version".
        return issueId.concat("_version");
    }

    private Completable selectCategoryCompletable() {
        return Completable.defer(() -> fetchSelectedCategoryIssues());
    }

    /**
     * Goes through the current catalog's issues on io, removes the content of those flagged by
     * `isFilteredByTags` one after another, then runs a kiosk sync and waits for it to end.
     */
    private CompletableSource fetchSelectedCategoryIssues() throws Exception {
        Catalog kiosk = kioskSubject.getValue();
        Observable<Publication2> kioskItems = (kiosk != null ? Observable.fromIterable(kiosk.getPublications()) : Observable.empty());
        return kioskItems
                .flatMap(section -> issuesOfSection(section))
                .subscribeOn(Schedulers.io())
                .filter(issue -> issue.isFilteredByTags())
                .concatMapCompletable(issue -> deleteIssue(issue))
                .andThen(kioskSyncEvents().ignoreElements());
    }

    private static ObservableSource<Issue> issuesOfSection(Publication2 section) throws Exception {
        return Observable.fromIterable(section.getCategories());
    }

    private void markLastSync() {
        // Written only when a full sync's KIOSK_AVAILABLE is handled. It feeds `isKioskStale` and
        // the one-time migration check.
        this.preferenceStorage.store("PURPLE_KIOSK_LAST_SYNC", System.currentTimeMillis());
    }

    public long getLastSyncTime() {
        // -1 means no full sync was ever recorded.
        return preferenceStorage.restore("PURPLE_KIOSK_LAST_SYNC", -1L);
    }

    private void markPartialSync() {
        // Written when a limited sync's catalog arrives. It is compared with the full sync time to
        // report whether the current catalog is limited.
        this.preferenceStorage.store("PURPLE_KIOSK_LAST_PARTIAL_SYNC", System.currentTimeMillis());
    }

    public long getLastPartialSyncTime() {
        // -1 means no partial sync was ever recorded.
        return preferenceStorage.restore("PURPLE_KIOSK_LAST_PARTIAL_SYNC", -1L);
    }

    public boolean isSyncInProgress() {
        return this.syncInProgress.get();
    }

    public void cancelDownload(ContentPackage contentPackage) {
        issueContentManager.addContent(contentPackage);
    }

    @Override
    public void updateProgress(String publicationId, int progress) {
        this.issueContentManager.setVersion(publicationId, progress);
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int downloadedFiles, long totalFiles, long downloadedBytes) {
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int progressPercent, long processedFiles, long totalFiles) {
    }
}
