package com.raltalor.purple.android.app.purple.menu;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.menu.CurrentIssueState;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.uri.UriPatterns;
import com.raltalor.purple.android.kiosk.purple.AppType;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.BehaviorProcessor;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import mu.KLogging;

import org.simpleframework.xml.Serializer;

@kotlin.Metadata(
    mv = {1, 1, 13},
    d1 = {
        "\0\u008c\u0001\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010#\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u000b\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u000b\b\u0007\u0018\0 >2\u00020\u00012\u00020\u00022\u00020\u0003:\u0001>B7\b\u0007\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u0012\u0006\u0010\b\u001a\u00020\t\u0012\u0006\u0010\n\u001a\u00020\u000b\u0012\u0006\u0010\f\u001a\u00020\r\u0012\u0006\u0010\u000e\u001a\u00020\u000f\u00a2\u0006\u0002\u0010\u0010J\u0010\u0010\u001f\u001a\u00020 2\u0006\u0010!\u001a\u00020\u0003H\u0016J\u000e\u0010\"\u001a\b\u0012\u0004\u0012\u00020\u001a0#H\u0002J\u000e\u0010$\u001a\b\u0012\u0004\u0012\u00020\u001a0%H\u0002J\u0010\u0010&\u001a\u00020'2\u0006\u0010(\u001a\u00020\u0014H\u0016J\u0014\u0010)\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00140\u00130\u0012H\u0016J\u000e\u0010*\u001a\b\u0012\u0004\u0012\u00020\u001a0\u0012H\u0016J\u000e\u0010+\u001a\b\u0012\u0004\u0012\u00020\u001c0\u0012H\u0016J\u0012\u0010,\u001a\u0004\u0018\u00010\u00142\u0006\u0010-\u001a\u00020\u0017H\u0016J\b\u0010.\u001a\u00020'H\u0016J\u0010\u0010/\u001a\u00020'2\u0006\u0010(\u001a\u00020\u0014H\u0002J\b\u00100\u001a\u00020 H\u0002J\u0014\u00101\u001a\u00020 2\n\u00102\u001a\u000603j\u0002`4H\u0016J\u0010\u00105\u001a\u00020 2\u0006\u00106\u001a\u00020'H\u0016J\b\u00107\u001a\u00020 H\u0016J\b\u00108\u001a\u00020 H\u0002J\u0010\u00109\u001a\u00020 2\u0006\u0010!\u001a\u00020\u0003H\u0016J\u0010\u0010:\u001a\u00020 2\u0006\u0010-\u001a\u00020\u0017H\u0016J\u0010\u0010;\u001a\u00020 2\u0006\u0010<\u001a\u00020'H\u0016J\b\u0010=\u001a\u00020 H\u0016R\u001a\u0010\u0011\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00140\u00130\u0012X\u0082\u0004\u00a2\u0006\u0002\n\0R(\u0010\u0015\u001a\u001c\u0012\u0018\u0012\u0016\u0012\u0004\u0012\u00020\u0017 \u0018*\n\u0012\u0004\u0012\u00020\u0017\u0018\u00010\u00130\u00130\u0016X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u0019\u001a\b\u0012\u0004\u0012\u00020\u001a0\u0016X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001c\u0010\u001b\u001a\u0010\u0012\f\u0012\n \u0018*\u0004\u0018\u00010\u001c0\u001c0\u0016X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u001d\u001a\b\u0012\u0004\u0012\u00020\u00030\u001eX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u000bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006?"
    },
    d2 = {
        "Lcom/raltalor/purple/android/app/purple/menu/PurpleAppMenuManager;",
        "Lcom/raltalor/purple/android/app/menu/AppMenuManager;",
        "Lcom/raltalor/purple/android/app/AppResourcesManager$AppResourcesUpdateListener;",
        "Lcom/raltalor/purple/android/app/menu/AppMenuManager$FilterHandler;",
        "application",
        "Landroid/app/Application;",
        "appResourcesManager",
        "Lcom/raltalor/purple/android/app/purple/status/PurpleAppResourcesManager;",
        "appConfigurationManager",
        "Lcom/raltalor/purple/android/app/purple/config/AppConfigurationManager;",
        "trackingManager",
        "Lcom/raltalor/purple/android/app/tracking/TrackingManager;",
        "serializer",
        "Lorg/simpleframework/xml/Serializer;",
        "errorReporter",
        "Lcom/raltalor/purple/android/app/errors/ErrorReporter;",
        "(Landroid/app/Application;Lcom/raltalor/purple/android/app/purple/status/PurpleAppResourcesManager;Lcom/raltalor/purple/android/app/purple/config/AppConfigurationManager;Lcom/raltalor/purple/android/app/tracking/TrackingManager;Lorg/simpleframework/xml/Serializer;Lcom/raltalor/purple/android/app/errors/ErrorReporter;)V",
        "activeMenuEntry",
        "Lio/reactivex/Flowable;",
        "Lcom/google/common/base/Optional;",
        "Lcom/raltalor/purple/android/app/menu/AppMenuEntry;",
        "activeMenuEntryUrl",
        "Lio/reactivex/processors/BehaviorProcessor;",
        "",
        "kotlin.jvm.PlatformType",
        "appMenu",
        "Lcom/raltalor/purple/android/app/menu/AppMenu;",
        "currentIssueState",
        "Lcom/raltalor/purple/android/app/menu/CurrentIssueState;",
        "filterHandlers",
        "",
        "addFilterHandler",
        "",
        "filterHandler",
        "defaultAppMenuEntries",
        "Lio/reactivex/ObservableSource;",
        "dynamicAppMenuEntries",
        "Lio/reactivex/Observable;",
        "filterAppMenuEntry",
        "",
        "appMenuEntry",
        "getActiveMenuEntry",
        "getAppMenu",
        "getCurrentIssueState",
        "getMenuEntryForTargetUrl",
        "targetUrl",
        "isCurrentIssueGroupVisible",
        "isFiltered",
        "loadMenu",
        "onAppResourcesUpdateFailure",
        "e",
        "Ljava/lang/Exception;",
        "Lkotlin/Exception;",
        "onAppResourcesUpdateSuccess",
        "changed",
        "refreshAppMenu",
        "registerLocaleChangeListener",
        "removeFilterHandler",
        "setActiveMenuEntry",
        "setCurrentIssueGroupVisible",
        "visible",
        "setCurrentIssueItemActive",
        "Companion",
        "app-purple_release"
    }
)
public final class PurpleAppMenuManager implements AppMenuManager, AppMenuManager.FilterHandler, FontManager.FontListener {
    public static final Companion Companion = new Companion(null);
    private final BehaviorProcessor<AppMenu> appMenu;
    private final BehaviorProcessor<CurrentIssueState> currentIssueState;
    private final BehaviorProcessor<Optional<String>> activeMenuEntryUrl;
    private final Flowable<Optional<AppMenuEntry>> activeMenuEntry;
    private final Set<AppMenuManager.FilterHandler> filterHandlers;
    private final Application application;
    private final FontManager appResourcesManager;
    private final AppConfig appConfigurationManager;
    private final TrackingManager trackingManager;
    private final Serializer serializer;
    private final ErrorReporter errorReporter;

    public PurpleAppMenuManager(Application application, FontManager appResourcesManager,
            AppConfig appConfigurationManager, TrackingManager trackingManager,
            Serializer serializer, ErrorReporter errorReporter) {
        this.application = application;
        this.appResourcesManager = appResourcesManager;
        this.appConfigurationManager = appConfigurationManager;
        this.trackingManager = trackingManager;
        this.serializer = serializer;
        this.errorReporter = errorReporter;
        this.appMenu = BehaviorProcessor.create();
        this.currentIssueState = BehaviorProcessor.createDefault(new CurrentIssueState(false, false));
        this.activeMenuEntryUrl = BehaviorProcessor.createDefault(Optional.<String>absent());
        // Combines the current menu with the active target url into the active menu entry
        this.activeMenuEntry = Flowable.combineLatest(this.appMenu, this.activeMenuEntryUrl, new ActiveMenuEntryCombiner());
        this.filterHandlers = new CopyOnWriteArraySet<>();
        this.appResourcesManager.registerListener(this);
        this.filterHandlers.add(this);
        registerLocaleChangeListener();
        loadMenu(); // the menu of the resources in place now; a manager made after the start's resource update gets no update
    }

    /**
     * Filter-function
     */
    @Override
    public boolean filterAppMenuEntry(final AppMenuEntry appMenuEntry) {
        String url = appMenuEntry.getTargetUrl();
        if ((ActionUrlHandler.COMPOSER_CONNECT_OPEN.matcher(url)).matches()) {
            return !(appConfigurationManager.isComposerConnectEnabled());
        } else if ((ActionUrlHandler.FEEDBACK_MAIL_OPEN.matcher(url)).matches()) {
            return !(appConfigurationManager.isFeedbackEmailEnabled());
        } else if ((ActionUrlHandler.SHARE_APP_OR_ISSUE.matcher(url)).matches()) {
            return !(appConfigurationManager.isShareEnabled());
        } else if ((ActionUrlHandler.MANAGER_CONNECT_OPEN.matcher(url)).matches()) {
            return true;
        } else if ((UriPatterns.SETTINGS_OPEN.matcher(url)).matches()) {
            return !((trackingManager.isTrackingEnabled()) || (appConfigurationManager.getAppType() == AppType.KIOSK));
        }
        return false;
    }

    @Override
    public void setCurrentIssueItemActive() {
        currentIssueState.onNext(new CurrentIssueState(
            true,
            true
        ));
    }

    /**
     * Returns entry with same target url
     */
    @Override
    public AppMenuEntry getMenuEntryForTargetUrl(final String targetUrl) {
        AppMenu appMenu = this.appMenu.getValue();
        if (appMenu != null) {
            List<AppMenuEntry> entries = appMenu.getEntries();
            if (entries != null) {
                for (final AppMenuEntry entry : entries) {
                    if ((entry.getTargetUrl()).equalsIgnoreCase(targetUrl)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void setActiveMenuEntry(final String targetUrl) {
        CurrentIssueState currentIssueState;
        currentIssueState = this.currentIssueState.getValue();
        if (currentIssueState != null) {
            this.currentIssueState.onNext(CurrentIssueState.copy$default(
                currentIssueState,
                false,
                false,
                1,
                null
            ));
        }
        this.activeMenuEntryUrl.onNext(Optional.fromNullable(targetUrl));
    }

    @Override
    public Flowable<AppMenu> getAppMenu() {
        return appMenu
            .hide()
            .debounce(1000L, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io())
            .map(new Function<AppMenu, AppMenu>() {
                @Override
                public AppMenu apply(AppMenu it) {
                    List<AppMenuEntry> entries = new ArrayList<>();
                    for (AppMenuEntry entry : it.getEntries()) {
                        if (!isFiltered(entry)) {
                            entries.add(entry);
                        }
                    }
                    return (AppMenu.copy$default(
                        it,
                        null,
                        entries,
                        null,
                        5,
                        null
                    ));
                }
            });
    }

    @Override
    public void addFilterHandler(final AppMenuManager.FilterHandler filterHandler) {
        filterHandlers.add(filterHandler);
    }

    @Override
    public void removeFilterHandler(final AppMenuManager.FilterHandler filterHandler) {
        filterHandlers.remove(filterHandler);
    }

    /**
     * Only updates the state when a current issue state is available.
     */
    @Override
    public void setCurrentIssueGroupVisible(final boolean visible) {
        CurrentIssueState currentIssueState;
        currentIssueState = this.currentIssueState.getValue();
        if (currentIssueState != null) {
            this.currentIssueState.onNext(CurrentIssueState.copy$default(
                currentIssueState,
                visible,
                false,
                2,
                null
            ));
        }
    }

    @Override
    public Flowable<CurrentIssueState> getCurrentIssueState() {
        return currentIssueState.hide();
    }

    @Override
    public Flowable<Optional<AppMenuEntry>> getActiveMenuEntry() {
        return activeMenuEntry.hide();
    }

    @Override
    public void refreshAppMenu() {
        AppMenu appMenu = this.appMenu.getValue();
        if (appMenu != null) {
            this.appMenu.onNext(appMenu);
        }
    }

    @Override
    public void onFinished(final boolean changed) {
        if (!(changed)) {
            return;
        }
        loadMenu();
    }

    @Override
    public void onError2(final Exception e) {
    }

    private void loadMenu() {
        dynamicAppMenuEntries()
            .concatWith(defaultAppMenuEntries())
            .firstOrError()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .delay(1500L, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Consumer<AppMenu>() {
                @Override
                public void accept(AppMenu appMenu) {
                    PurpleAppMenuManager.this.appMenu.onNext(appMenu);
                }
            }, LoadMenuErrorHandler.INSTANCE);
    }

    private Observable<AppMenu> dynamicAppMenuEntries() {
        return Observable.defer(new Callable<ObservableSource<? extends AppMenuDto>>() {
            @Override
            public ObservableSource<AppMenuDto> call() throws Exception {
                File file;
                file = appResourcesManager.getFontFile("app_menu.xml");
                if (file != null && file.isFile()) {
                    return Observable.just(serializer.read(AppMenuDto.class, file));
                }
                return Observable.empty();
            }
        }).map(AppMenuDtoMapper.INSTANCE).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Companion.getLogger().error(e, new AppMenuReadErrorMessage(e));
                errorReporter.report(new ErrorReporter.Error(
                    "app_menu.xml",
                    e
                ));
            }
        }).onErrorResumeNext(Observable.<AppMenu>empty());
    }

    private ObservableSource<AppMenu> defaultAppMenuEntries() {
        return Observable.fromCallable(new Callable<AppMenu>() {
            @Override
            public AppMenu call() throws Exception {
                InputStream appMenuXml;
                appMenuXml = application.getResources()
                    .openRawResource(AppResources.ConfigIds.app_menu_default);
                Closeable closeable = appMenuXml;
                Throwable throwable = null;
                try {
                    InputStream stream = (InputStream) closeable;
                    AppMenuDto appMenuDto = serializer.read(AppMenuDto.class, stream);
                    Navigation navigation = AppMenuNavigationKt.appMenuNavigationOrNull(appMenuDto);
                    List<AppMenuEntry> menuEntries = ((navigation != null) ? AppMenuNavigationKt.convertToMenuEntries(
                        navigation
                    ) : null);
                    return (new AppMenu(
                        appMenuDto.getNavigationHeader(),
                        menuEntries != null ? menuEntries : CollectionsKt.<AppMenuEntry>emptyList(),
                        appMenuDto.getNavigationFooter()
                    ));
                } catch (Throwable ex) {
                    throwable = ex;
                    throw ex;
                } finally {
                    CloseableKt.closeFinally(closeable, throwable);
                }
            }
        });
    }

    private boolean isFiltered(final AppMenuEntry entry) {
        for (AppMenuManager.FilterHandler filterHandler : filterHandlers) {
            if (filterHandler.filterAppMenuEntry(entry)) {
                return true;
            }
        }
        return false;
    }

    private void registerLocaleChangeListener() {
        this.application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Companion.getLogger().debug(LocaleChangedMessage.INSTANCE);
                loadMenu();
            }
        }, new IntentFilter("android.intent.action.LOCALE_CHANGED"));
    }


    @kotlin.Metadata(
        mv = {1, 1, 13},
        d1 = {
            "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007"
        },
        d2 = {
            "Lcom/raltalor/purple/android/app/purple/menu/PurpleAppMenuManager$Companion;",
            "Lmu/KLogging;",
            "()V",
            "APP_MENU_XML_FILENAME",
            "",
            "DYNAMIC_HTML_LABEL",
            "NAVIGATION_TYPE_APP_MENU",
            "app-purple_release"
        }
    )
    public static final class Companion extends KLogging {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
