/*
 * Base of the kiosk side of the app, bound to an Android Application. It registers itself for
 * activity lifecycle callbacks and keeps a stack of live activities ordered by which came to the
 * front last. It uses the top of that stack to route navigation: showing fragments, starting the
 * configured activity class, or opening content sections in the nearest ToolbarHost. Services are
 * reached through Provider fields that return null until a setter installs a real one, while
 * abstract getters leave store, storage, entitlement and kiosk logic to subclasses. Providers and
 * the activity class should be set before code asks for them.
 */
package com.raltalor.purple.android.kiosk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.app.tracking.AppTrackers;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.errors.ContextualException;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KioskApplication implements Application.ActivityLifecycleCallbacks, KioskContext {

    private static final Logger logger = LoggerFactory.getLogger(KioskApplication.class);

    protected final Application application;

    /**
     * Activity that openFragment starts when the front activity is not a KioskActivity; stays null
     * until setActivityClass is called.
     */
    protected Class<? extends Activity> activityClass;

    /**
     * The constructor replaces this NullProvider default with a provider of one shared event bus;
     * setKioskProvider can swap it later.
     */
    protected Provider<KioskEventBus> kioskProvider = NullProvider.create();

    /**
     * Each provider below starts as a NullProvider, so its getter returns null until the matching
     * setter has run.
     */
    protected Provider<ContentManager> contentManagerProvider = NullProvider.create();
    protected Provider<PushManager> pushManagerProvider = NullProvider.create();
    protected Provider<AppComponent> appProvider = NullProvider.create();
    protected Provider<SettingsManager> optionsProvider = NullProvider.create();
    protected Provider<ActionUrlManager> actionUrlManagerProvider = NullProvider.create();
    protected Provider<MenuManager> menuProvider = NullProvider.create();
    protected Provider<BookmarkManager> menuActionProvider = NullProvider.create();
    protected Provider<FontManager> navigationProvider = NullProvider.create();
    protected Provider<AppContext> jobProvider = NullProvider.create();
    protected Provider<ActionUrlDelegate> downloadProvider = NullProvider.create();
    protected Provider<AccountStore> resourceProvider = NullProvider.create();
    protected Provider<MetadataManager> metadataManagerProvider = NullProvider.create();
    protected Provider<ErrorReporter> errorReporterProvider = NullProvider.create();
    protected Provider<ConnectivityMonitor> connectivityProvider = NullProvider.create();
    protected Provider<AppConfig2> configProvider = NullProvider.create();
    protected Provider<AppLifecycleService> appLifecycleServiceProvider = NullProvider.create();

    /**
     * Resumes minus pauses across all activities, kept by onActivityResumed and onActivityPaused.
     */
    private final AtomicInteger resumedCount = new AtomicInteger();

    /**
     * Live activities, with the one most recently created, started or resumed on top; destroyed
     * ones are removed and a paused one sinks one place.
     */
    private final Stack<Activity> activityStack;

    protected KioskApplication(final Application application) {
        this.application = application;
        // A single bus instance is captured here and returned by every get call of the provider,
        // so all callers share it.
        final KioskEventBus kiosk = new KioskEventBusImpl();
        kioskProvider = new Provider<KioskEventBus>() {
            @Override
            public KioskEventBus get() {
                return kiosk;
            }
        };
        activityStack = new Stack<>();
        // The stack must already exist here, because callbacks may push into it as soon as this
        // object is registered.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A newly created activity goes on top even before it is started.
        activityStack.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Removing first keeps each activity in the stack only once; pushing then moves it to the
        // top, so the started activity counts as current.
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Same move to the top as onActivityStarted, so an activity that returns to the front
        // without a new start becomes current again.
        activityStack.remove(activity);
        activityStack.push(activity);
        resumedCount.incrementAndGet();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // search counts from the top starting at 1 and gives -1 when the activity is absent, so i
        // == size means it already sits at index 0.
        int i = activityStack.search(activity);
        int size = activityStack.size();
        // move the paused activity one position down unless it is missing or already at the bottom
        if (i != -1 && i != size) {
            // Turns the distance from the top into a Vector index. Example: with [A, B, C] and C
            // paused, search gives 1 and index is 2, so C is removed and reinserted at 1, leaving
            // [A, C, B] with B on top.
            int index = size - i;
            activityStack.remove(index);
            activityStack.add(index - 1, activity);
        }
        // Decremented even when the activity was not found in the stack.
        resumedCount.decrementAndGet();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity not in the stack leaves it unchanged.
        activityStack.remove(activity);
    }

    public void runCallback(LoadCallback kioskLoadCallback) {
        // The base version reports success at once on the calling thread and never calls onError.
        kioskLoadCallback.onSuccess();
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public void setPushManagerProvider(Provider<PushManager> pushManagerProvider) {
        this.pushManagerProvider = pushManagerProvider;
    }

    public void setKioskProvider(Provider<KioskEventBus> kioskProvider) {
        this.kioskProvider = kioskProvider;
    }

    /**
     * With the default setup this is the bus created in the constructor.
     */
    public KioskEventBus getKiosk() {
        return kioskProvider.get();
    }

    public void setAppProvider(Provider<AppComponent> appProvider) {
        this.appProvider = appProvider;
    }

    public AppComponent getApp() {
        return appProvider.get();
    }

    public void setContentManagerProvider(Provider<ContentManager> contentManagerProvider) {
        this.contentManagerProvider = contentManagerProvider;
    }

    public ContentManager getContentManager() {
        return contentManagerProvider.get();
    }

    public void setOptionsProvider(Provider<SettingsManager> optionsProvider) {
        this.optionsProvider = optionsProvider;
    }

    public SettingsManager getOptions() {
        return optionsProvider.get();
    }

    public void setActionUrlManagerProvider(Provider<ActionUrlManager> actionUrlManagerProvider) {
        this.actionUrlManagerProvider = actionUrlManagerProvider;
    }

    public ActionUrlManager getActionUrlManager() {
        return actionUrlManagerProvider.get();
    }

    public void setMenuProvider(Provider<MenuManager> menuProvider) {
        this.menuProvider = menuProvider;
    }

    public MenuManager getMenu() {
        return menuProvider.get();
    }

    public void setMenuActionProvider(Provider<BookmarkManager> menuActionProvider) {
        this.menuActionProvider = menuActionProvider;
    }

    public BookmarkManager getMenuAction() {
        return menuActionProvider.get();
    }

    public void setNavigationProvider(Provider<FontManager> navigationProvider) {
        this.navigationProvider = navigationProvider;
    }

    public FontManager getNavigation() {
        return navigationProvider.get();
    }

    public void setJobProvider(Provider<AppContext> jobProvider) {
        this.jobProvider = jobProvider;
    }

    public AppContext getJob() {
        return jobProvider.get();
    }

    public void setDownloadProvider(Provider<ActionUrlDelegate> downloadProvider) {
        this.downloadProvider = downloadProvider;
    }

    public void setResourceProvider(Provider<AccountStore> resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public AccountStore getResource() {
        return resourceProvider.get();
    }

    public void setMetadataManagerProvider(Provider<MetadataManager> metadataManagerProvider) {
        this.metadataManagerProvider = metadataManagerProvider;
    }

    public MetadataManager getMetadataManager() {
        return metadataManagerProvider.get();
    }

    public void setErrorReporterProvider(Provider<ErrorReporter> errorReporterProvider) {
        this.errorReporterProvider = errorReporterProvider;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporterProvider.get();
    }

    public void setConnectivityProvider(Provider<ConnectivityMonitor> connectivityProvider) {
        this.connectivityProvider = connectivityProvider;
    }

    public ConnectivityMonitor getConnectivity() {
        return connectivityProvider.get();
    }

    public void setConfigProvider(Provider<AppConfig2> configProvider) {
        this.configProvider = configProvider;
    }

    public AppConfig2 getConfig() {
        return configProvider.get();
    }

    public void setAppLifecycleServiceProvider(Provider<AppLifecycleService> appLifecycleServiceProvider) {
        this.appLifecycleServiceProvider = appLifecycleServiceProvider;
    }

    public AppLifecycleService getAppLifecycleService() {
        return appLifecycleServiceProvider.get();
    }

    /**
     * Subclasses supply entitlement, store, storage and kiosk services; unlike the provider-backed
     * getters, these have no default.
     */
    public abstract EntitlementManager getEntitlementManager();

    public abstract StoreManager getStore();

    /**
     * openKiosk instantiates this fragment class by name, so it needs a public no-argument
     * constructor for Fragment.instantiate.
     */
    public abstract Class<? extends KioskFragment> getKioskActivityClass();

    public abstract KioskManager getKioskManager();

    public abstract IssueStorage getStorage();

    public abstract DownloadState getKioskSettings();

    /**
     * Empty hook for subclasses; it may throw ContextualException to report a failed start.
     */
    public void onInit() throws ContextualException {
    }

    /**
     * Empty hook for subclasses.
     */
    public void onReady() {
    }

    public abstract void initKiosk();

    public abstract String getAppId();

    public abstract Map<String, String> getProperties();

    public abstract Collection<de.psdev.licensesdialog.model.Notice> getNotices();

    /**
     * Parses a raw XML notices resource for the licenses dialog. Try-with-resources closes the
     * stream. Any failure, such as a missing resource or bad XML, is logged and turned into an
     * empty list rather than an exception.
     */
    protected static List<de.psdev.licensesdialog.model.Notice> loadNotices(Resources resources, int rawResId) {
        try (InputStream stream = resources.openRawResource(rawResId)) {
            return de.psdev.licensesdialog.NoticesXmlParser.parse(stream).getNotices();
        } catch (Exception e) {
            logger.error("Error loading notices: {}", e, e);
            return Collections.emptyList();
        }
    }

    /**
     * Shows a fragment in the front activity. A KioskActivity gets it directly as its content. Any
     * other activity starts activityClass with the fragment's class name and arguments as extras,
     * so the fragment can be rebuilt there. With no tracked activity, nothing happens except a
     * warning.
     */
    public void openFragment(Fragment fragment) {
        Activity activity = getCurrentActivity();
        if (activity instanceof KioskActivity) {
            ((KioskActivity) activity).setContentFragment(fragment);
        } else if (activity != null) {
            String fragmentClassName = fragment.getClass().getName();
            Bundle fragmentArguments = fragment.getArguments();
            Intent intent = new Intent(activity, activityClass);
            intent.putExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME", fragmentClassName);
            intent.putExtra("EXTRA_TARGET_FRAGMENT_ARGS", fragmentArguments);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of activityClass in the task:
            // the activities above it are finished and the intent goes to that instance instead of
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else {
            logger.warn("No Activity context available to open fragment: {}", fragment);
        }
    }

    public void openKiosk() {
        // Builds a new kiosk fragment with no arguments, then routes it through openFragment like
        // any other fragment.
        openFragment(Fragment.instantiate(application, getKioskActivityClass().getName()));
    }

    public boolean openContent(String addonId, Bundle args, TransitionType transitionType) {
        // The single id becomes both the whole list and the selected id.
        return openContents(Collections.singletonList(addonId), addonId, args, transitionType);
    }

    public boolean openContents(List<String> addonIds, String selectedId, Bundle args, TransitionType transitionType) {
        // Starts from the front activity and, if that is not a ToolbarHost, walks the stack from
        // top to bottom until one is found; the first step looks at the top again, which changes
        // nothing.
        Activity activity = getCurrentActivity();
        // a kiosk screen of its own in front (the issue preview): the app screen below it opens the contents
        for (int i = activityStack.size() - 1; i >= 0 && !(activity instanceof ToolbarHost); i--) {
            activity = activityStack.get(i);
        }
        // Returns true once the sections are handed over. Returns false, with a warning, when no
        // tracked activity is a ToolbarHost, including when the stack is empty.
        if (activity instanceof ToolbarHost) {
            ((ToolbarHost) activity).openSection(addonIds, selectedId, args, transitionType);
            return true;
        } else {
            logger.warn("Tried to open content with mActivity not instance of PurpleActivity");
            return false;
        }
    }

    /**
     * Top of the stack, or null when no tracked activity remains.
     */
    protected Activity getCurrentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        } else {
            return activityStack.peek();
        }
    }

    /**
     * Always the shared default tracker in this base class.
     */
    public AppTracker getHelper() {
        return AppTrackers.DEFAULT;
    }

    /**
     * Result callback for runCallback; the base runCallback only ever calls onSuccess.
     */
    public interface LoadCallback {
        void onSuccess();

        void onError(Exception e);
    }

    /**
     * Empty hook taking an activity result; subclasses decide what to do with it.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
    }
}
